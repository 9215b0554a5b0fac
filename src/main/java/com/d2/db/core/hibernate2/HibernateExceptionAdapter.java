/*
 * Turns exceptions from both Hibernate packages into DbException. A JDBC-backed exception hands
 * its SQLException to DbOpsOracle.convertSQLException. Any other exception is logged and rethrown
 * as a GENERIC DbException, carrying the cause's message if there is a cause and its own message
 * otherwise.
 */
package com.d2.db.core.hibernate2;

import com.d2.db.core.DbException;
import com.d2.db.core.DbOpsOracle;
import com.d2.util.log.GlobalLog;

import java.sql.SQLException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.JDBCException;

public class HibernateExceptionAdapter {
	private static DbOpsOracle gOracle = new DbOpsOracle();
	
	public static void adapt(HibernateException he) throws DbException
	{
		if (he instanceof JDBCException)
		{
			SQLException se = ((JDBCException) he).getSQLException();
			// Nothing is thrown here after the conversion, so whether this branch throws at all
			// depends on convertSQLException.
			gOracle.convertSQLException(se);
		}
		else
		{
			GlobalLog.lh("HibernateExceptionAdapter: caught exception: " + he);
			GlobalLog.eh(he);
			if (he.getCause() != null)
			{
				throw new DbException(DbException.GENERIC, he.getCause().getMessage());
			}
			else
			{
				throw new DbException(DbException.GENERIC, he.getMessage());
			}
		}
	}
	
	/**
	 * Same mapping as the overload above, for the org.hibernate exception types.
	 */
	public static void adapt(org.hibernate.HibernateException he) throws DbException
	{
		if (he instanceof org.hibernate.JDBCException)
		{
			SQLException se = ((org.hibernate.JDBCException) he).getSQLException();
			gOracle.convertSQLException(se);
		}
		else
		{
			GlobalLog.lh("HibernateExceptionAdapter: caught exception: " + he);
			GlobalLog.eh(he);
			if (he.getCause() != null)
			{
				throw new DbException(DbException.GENERIC, he.getCause().getMessage());
			}
			else
			{
				throw new DbException(DbException.GENERIC, he.getMessage());
			}
		}
	}
}
