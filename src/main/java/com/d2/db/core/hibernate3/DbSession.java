package com.d2.db.core.hibernate3;

import com.d2.db.core.DbException;
import com.d2.db.core.DbTransaction;
import com.d2.db.core.hibernate2.HibernateExceptionAdapter;
import com.d2.util.log.GlobalLog;

import java.io.Serializable;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * DbSession is a generic D2 session class, adapting the Hibernate 3
 * Session class.
 */
public class DbSession implements DbTransaction {
    /**
     * mTransaction stays null until beginTransaction succeeds. commit refuses to run without it,
     * and close uses it to decide whether to roll back.
     */
    private Session mSession;
    private org.hibernate.Transaction mTransaction;

    /**
     * Creates a new DbSession from the given Hibernate session.
     *
     * @param session the Session to wrap
     */
    public DbSession(Session session) {
        // Null is rejected here so every method can use mSession without checking it.
        if (session == null)
        {
            throw new IllegalArgumentException("missing session");
        }

        mSession = session;
    }

    /**
     * This function forces flushing the session.
     *
     * @throws DbException if there's an error
     */
    public void flush() throws DbException {
        try {
            mSession.flush();
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * Gets the wrapped session.
     *
     * @return the wrapped session
     */
    public Session getSession() {
        // Calls made directly on the returned session bypass this class's exception adaptation.
        return mSession;
    }

    /**
     * Saves the object and returns the newly assigned id.
     *
     * @param object the object to save
     * @return the newly assigned id inserted in to the database
     * @throws DbException if there's an error
     */
    public Serializable save(Object object) throws DbException {
        try {
            return mSession.save(object);
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        // This line is reached only when the adapter returns without throwing.
        return null;
    }

    /**
     * Deletes the specified object.
     *
     * @param object the object to delete
     * @throws DbException if there's an error
     */
    public void delete(Object object) throws DbException {
        try {
            mSession.delete(object);
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * Brings a detached instance back into persistent state.
     *
     * @param object the object to merge
     * @return the merged object
     * @throws DbException if there's an error
     */
    public Object merge(Object object) throws DbException {
        Object newObject = null;

        try {
            // Hibernate returns a persistent copy and leaves the argument detached, so callers
            // must keep using the returned object.
            newObject = mSession.merge(object);
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return newObject;
    }

    /**
     * Updates a persistent instance, assuming it is detached.
     *
     * @param object the object to update
     * @throws DbException if there's an error
     */
    public void update(Object object) throws DbException {
        try {
            // Hibernate throws if a different instance with the same id is already in this
            // session; merge handles that case instead.
            mSession.update(object);
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * Calls save() if the object is new, update() otherwise.
     *
     * @param object the object to save or update
     * @throws DbException if there's an error
     */
    public void saveOrUpdate(Object object) throws DbException {
        try {
            mSession.saveOrUpdate(object);
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * Returns the persistent instance of the given entity class with the
     * given identifier, or null if there is no such persistent instance.
     *
     * @param entityClass the Class of the entity we want to load
     * @param id the id of the entity we want to load
     * @return the persistent instance of the given entity class with the given identifier, or null if there is no such persistent instance
     * @throws DbException if there's an error
     */
    public Object get(Class entityClass, Serializable id) throws DbException {
        Object obj = null;

        try {
            // For a missing row this returns null rather than a proxy, so the caller can test
            // whether the entity exists.
            obj = mSession.get(entityClass, id);
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return obj;
    }

    /**
     * Returns the persistent instance of the given entity class with the
     * given identifier, or null if there is no such persistent instance.
     *
     * @param entityClass the Class of the entity we want to load
     * @param id the id of the entity we want to load
     * @param mode the LockMode to use during retrieval
     * @return the persistent instance of the given entity class with the given identifier, or null if there is no such persistent instance
     * @throws DbException if there's an error
     */
    public Object get(Class entityClass, Serializable id, LockMode mode) throws DbException {
        Object obj = null;

        try {
            obj = mSession.get(entityClass, id, mode);
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return obj;
    }

    /**
     * Executes an update and returns the number updated.
     *
     * @param query the query to execute
     * @return the number of updated elements
     * @throws DbException if there's an error
     */
    public int executeUpdate(DbQuery query) throws DbException {
        int result = 0;

        try {
            // DbQuery.executeUpdate lets HibernateException escape unchanged, so it is adapted
            // here. The method returns 0 only if the adapter returns without throwing.
            result = query.executeUpdate();
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return result;
    }

    /**
     * Creates a DbQuery instance with the specified query string.
     *
     * @param queryString the HQL query to use
     * @return a DbQuery instance using the specified HQL query
     * @throws DbException if there's an error
     */
    public DbQuery createQuery(String queryString) throws DbException {
        Query query = null;

        try {
            query = mSession.createQuery(queryString);
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        // If the adapter returns without throwing, query is null and the DbQuery constructor
        // throws IllegalArgumentException.
        return new DbQuery(query);
    }

    /**
     * Creates a DbQuery instance with the specified SQL query string.
     *
     * @param queryString the SQL query to use
     * @return a DbQuery instance using the specified SQL query
     * @throws DbException if there's an error
     */
    public DbQuery createSQLQuery(String queryString) throws DbException {
        SQLQuery query = null;

        try {
            query = mSession.createSQLQuery(queryString);
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return new DbQuery(query);
    }

    /**
     * Creates a DbCriteria instance for the specified class.
     *
     * @param entityClass the class to create the criteria for
     * @return a DbCriteria instance using the specified class
     * @throws DbException if there's an error
     */
    public DbCriteria createCriteria(Class entityClass) throws DbException {
        Criteria criteria = null;

        try {
            criteria = mSession.createCriteria(entityClass);
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return new DbCriteria(criteria);
    }

    /**
     * This implementation of DbSession supports transactions.  This method either
     * starts the transaction, or throws a DbException (in case of an error).
     *
     * @throws DbException if there's an error
     */
    public void beginTransaction() throws DbException {
        try {
            // Calling this again replaces the stored transaction, and close inspects only the
            // latest one.
            mTransaction = mSession.beginTransaction();
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * This implementation of DbSession supports transactions.  This method either
     * commits the transaction, or throws a DbException (in case of an error).
     *
     * @throws DbException if there's an error
     */
    public void commit() throws DbException {
        try {
            // This DbException is not a HibernateException, so it leaves through the throws clause
            // rather than the catch below.
            if (mTransaction == null) {
                throw new DbException(DbException.TRANSACTION_REQUIRED_ERROR, "no transaction has started");
            }

            mTransaction.commit();
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * Closes the database session.  If a transaction was started and has not been committed,
     * it is rolled back before the session is closed.
     *
     * @exception DbException if any problems occur closing the database session.
     *
     */
    @Override
	public void close() throws DbException {
        // committed defaults to false, so if wasCommitted() fails, a rollback is still attempted.
        boolean committed = false;

        if (mTransaction != null)
        {
            // Must wrap each of these with a try catch block so we perform the proper cleanup(check each)
            try
            {
                // commit() leaves mTransaction set, so a committed transaction is recognised here
                // and is not rolled back.
                committed = mTransaction.wasCommitted();
            }
            catch (org.hibernate.HibernateException he)
            {
                GlobalLog.lm("DbSession: unable to call Transaction.wasCommitted(): " + he);
            }

            if (!committed) {
                try
                {
                    // Roll back the transaction if it has not been committed.
                    mTransaction.rollback();
                }
                catch (org.hibernate.HibernateException he)
                {
                    // Rollback failures are only logged, so the session below is still closed.
                    GlobalLog.lm("DbSession: unable to call Transaction.rollback(): " + he);
                }
            }
        }

        try
        {
            // Lastly close the session.
            mSession.close();
        }
        catch (org.hibernate.HibernateException he)
        {
            // Only a failure to close the session itself is reported to the caller.
            HibernateExceptionAdapter.adapt(he);
        }
    }
}
