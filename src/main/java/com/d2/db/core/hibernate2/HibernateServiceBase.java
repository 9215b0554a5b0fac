package com.d2.db.core.hibernate2;

import com.d2.core.client.service.ServiceException;
import com.d2.util.log.GlobalLog;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

/**
 * Holds one session and at most one open transaction. rollback() only marks it; endTransaction
 * decides between commit and rollback.
 */
public abstract class HibernateServiceBase {
	protected HibernateServiceBase(Session session) {
		mSession = session;
		mTransaction = null;
	}
	
	public boolean isOpen() {
		return mSession != null;
	}
	
	public void close() throws ServiceException {
		// Even if everything goes smoothly before the session close see if we get
		// an exception during the transaction commit -- and if we do re-throw it up
		// the call stack.
		try {
			endTransaction();
		}
		finally {
			// Runs after a failed commit too, so the session and its connection are closed.
			if (mSession != null) {
				try {				
					mSession.close();
					mSession = null;
					mTransaction = null;
				}
				catch (HibernateException e) {
					GlobalLog.lan("Hibernate session close", e);
					throw toServiceException(e);
				}
			}
		}
	}	
	
	public void beginTransaction() throws ServiceException {
		try {
			// A transaction marked for rollback is rolled back first, so the next one starts
			// fresh.
			if (mRollback) {
				endTransaction();
			}
			
			// Repeated begin calls reuse the open transaction.
			if (mTransaction == null) {
				mTransaction = mSession.beginTransaction();
				mRollback = false;
			}
		}
		catch (HibernateException e) {
			GlobalLog.lan("Hibernate transaction exception", e);
			throw toServiceException(e);
		}
	}
	
	public void rollback() {
		// Set the session/service code to be marked for rollback.
		mRollback = true;		
	}
	
	public void endTransaction() throws ServiceException {
		if (mTransaction != null) {
			try {
				if (!mRollback) {				
					mTransaction.commit();
					GlobalLog.lm("FormServiceImpl: Transaction committed");
				}
				else {
					mTransaction.rollback();
					GlobalLog.lh("FormServiceImpl: Transaction rolled back");
				}
			}
			catch (HibernateException e) {
				GlobalLog.lan("Hibernate transaction exception", e);
				throw toServiceException(e);
			}
			finally {			
				// Runs even when commit or rollback throws, so the next beginTransaction starts a
				// new transaction.
				mTransaction = null;
				mRollback = false;
			}
		}	
	}
	
	public void clear() {
		mSession.clear();		
	}
	
	protected ServiceException toServiceException(HibernateException he) {			
		// Any Hibernate error marks the current transaction for rollback.
		rollback();
		GlobalLog.lan(he.getMessage(), he);
		
		try {
			// adapt normally throws a DbException, which is caught below and returned. If adapt
			// returns, generic code 10000 is used with the exception text.
			HibernateExceptionAdapter.adapt(he);
			return new ServiceException(10000, he.toString());
		} 
		catch (ServiceException e) {
			return e;
		}					
	}	
	
	protected Session mSession;
	private Transaction mTransaction;
	private boolean mRollback;	
}
