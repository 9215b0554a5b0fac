package com.d2.db.core;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.util.log.GA;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Object for performing database transactions.
 */
public class DbRequest implements DbTransaction
{
    /**
     * Use this to specify that the executeUpdate count should be ignored.
     */
    public static final int IGNORE_UPDATE_COUNT = -1;
    /**
     * This is the default number of rows expected to be affected by executeUpdate.
     */
    public static final int DEF_UPDATE_COUNT  = 1;
    /**
     * Default number of retries on a deadlock.
     */
    public static final int DEF_DEADLOCK_RETRIES = 2;
    /**
     * Default fetch size.
     */
    public static final int DEF_FETCH_SIZE = 10;


    /**
     * Shares the connection pool's logger.
     */
    private static JavaLog mLog = DbConnPoolImpl.LOG;

    /**
     * True between a successful beginTransaction and a commit or rollback. close() uses it to
     * decide whether to roll back.
     */
    private boolean m_inTransaction   = false;
    /**
     * A pending request to start a transaction, acted on by the first execute call.
     */
    private boolean m_doBeginTransaction = false;
    private boolean m_isClosed        = false;
    private int  m_expectedUpdateRowsMin = DEF_UPDATE_COUNT;
    private int  m_expectedUpdateRowsMax = DEF_UPDATE_COUNT;
    private int  m_deadlockRetries    = DEF_DEADLOCK_RETRIES;

    private DbConnPool m_connPool       = null;
    private Connection m_conn          = null;
    // If the Request was created from a ConnectionPool, use the DBConn statement
    private Statement  m_statement     = null;

    /**
     * Every result set produced by this request, kept until close() closes them all.
     */
    private LinkedList<SQLResultSet> m_resultSets = new LinkedList<SQLResultSet>();
    /**
     * Keyed by statement name or SQL text. A second request for the same key replaces the earlier
     * entry, so only the latest statement for a key is closed by close().
     */
    private Map<String, Closeable> m_statements = new WeakHashMap<String, Closeable>();

    private int           mMaxRows = 0;
    private int           mFetchSize = DEF_FETCH_SIZE;

    /** Constructor that uses the connPool.getConnBlock() method to get a connection */
    public DbRequest(DbConnPool connPool) throws DbException
    {
        this(connPool, false);
    }

    /** Constructor that uses the connPool.getConnBlock() method to get a connection */
    public DbRequest(DbConnPool connPool, boolean isTransaction)
            throws DbException
    {
        long txTime = System.currentTimeMillis();

        if (connPool == null)
        {
            mLog.error("DbRequest: constructed with a NULL conn pool");
            throw new DbException(DbException.SQL_GENERIC);
        }
        m_doBeginTransaction = isTransaction;
        m_connPool = connPool;
        // Loops until a statement is created: a connection whose createStatement fails with a
        // closed-connection error goes back as bad and another one is taken from the pool.
        while ( m_statement == null )
        {
            try
            {
                // get a connection object; blocking call
                m_conn = m_connPool.getConnBlock();
            }
            catch (RuntimeException re)
            {
                // A connection handed back as bad on an earlier pass must not be used again.
                m_conn = null;
            }
            // Reached both when the pool returns null and when getConnBlock threw, so either case
            // ends the constructor with BROKEN_PIPE.
            if (m_conn == null)
            {
                mLog.error("DbRequest: got a NULL Connection object from the ConnPool. It's possible we are recovering from a db restart/failover");
                throw new DbException(DbException.BROKEN_PIPE);
            }

            // create a statement object
            try
            {
                m_statement = m_conn.createStatement();
            }
            catch (SQLException e)
            {
                if ( m_connPool.getOps().isConnectionClosedError(e) )
                {
                    // A dead connection is handed back with putBadConn so the pool can drop it,
                    // and the loop asks for a fresh one instead of failing the request.
                    m_connPool.putBadConn(m_conn); // only put bad connections back
                    continue;
                }
                else
                {
                    // For any other error the connection still goes back to the pool before the
                    // exception is converted, so a failed constructor keeps no connection.
                    m_connPool.putConn(m_conn);
                    m_connPool.getOps().convertSQLException(e);
                }
            }
        }

        txTime = System.currentTimeMillis() - txTime;

        p_logTxInfo(" DbRequest() created in " + txTime + " msec");
    }

    /**
     * Constructor that wraps an existing SQL Statement
     */
    public DbRequest(DbConnPool pool, Statement stmt)
    {
        this(pool, stmt, false);
    }

    /**
     * Constructor that wraps an existing SQL Statement
     */
    public DbRequest(DbConnPool pool, Statement stmt, boolean isTransaction)
    {
        m_connPool = pool;
        m_doBeginTransaction = isTransaction;
        m_statement = stmt;
    }

    /**
     * @return the DbOps instance for this request's Connection Pool.
     */
    public DbOps getDbOps()
    {
        return m_connPool.getOps();
    }

    public DbConnPool getDbConnPool()
    {
        return m_connPool;
    }

    /** Executes the given SQL statement and returns a SQLResultSet object.
     * @param  sqlStatement an sql statement string
     * @return SQLResultSet object on success, null if failed
     */
    public SQLResultSet execute(String sqlStatement) throws DbException
    {
        p_checkIsClosed();
        return execute(sqlStatement, false); // normally don't log
    }

    /** Executes the given SQL statement and returns a SQLResultSet object.
     * @param  sqlStatement an sql statement string
     * @param  logOnError report error in the log
     * @return SQLResultSet object on success, null if failed
     */
    public SQLResultSet execute(String sqlStatement, boolean logOnError)
            throws DbException
    {
        p_checkIsClosed();

        // Begin is deferred until the first statement runs, so constructing a transactional
        // request does not touch autocommit. The flag is cleared so this happens only once.
        if (m_doBeginTransaction)
        {
            beginTransaction();
            m_doBeginTransaction = false;
        }

        return p_execute(sqlStatement, m_deadlockRetries, logOnError);
    }

    private SQLResultSet p_execute(String sqlStatement, int numRetries, boolean logOnError)
            throws DbException
    {
        SQLResultSet rs = null;

        try
        {
            p_logTxInfo("DbRequest:executeQuery: "  + sqlStatement);
            long txTime = System.currentTimeMillis();

            m_statement.setMaxRows(mMaxRows);
            m_statement.setFetchSize(mFetchSize);

            // The result set gets its own deadlock retry count and the pool's DbOps. It is kept in
            // m_resultSets so close() can close it with the request.
            rs = new SQLResultSet(m_statement.executeQuery(sqlStatement), m_deadlockRetries, getDbOps());

            txTime = System.currentTimeMillis() - txTime;

            p_logTxInfo( "QUERY completed in " + txTime + " msec");

            // Save a reference in case we need to close it later
            m_resultSets.add(rs);

            return rs;
        }
        catch (SQLException e)
        {
            if (logOnError)
            {
                mLog.info("SQL error: " + e + " cmd = " + sqlStatement);
            }
            // Only deadlocks are retried. Every other SQLException goes straight to
            // convertSQLException.
            if (m_connPool.getOps().isDeadlockError(e))
            {
                if (numRetries > 0) // only keep retrying until you hit the threshold
                {
                    // A deadlock reruns the same SQL with one fewer retry. With the default of 2,
                    // a query runs at most three times before the error is converted.
                    return p_execute(sqlStatement, numRetries-1, logOnError);
                }
                else // Otherwise give up and convert the exception
                {
                    GA.lan( "DbRequest.p_execute: multiple failures on DEADLOCK, aborting");
                    // convertSQLException is expected to throw a DbException. If it returns
                    // instead, the caller gets a null result set.
                    m_connPool.getOps().convertSQLException(e);
                    return rs;
                }
            }
            else
            {
                m_connPool.getOps().convertSQLException(e);
                return rs;
            }
        }
        finally
        {
            mMaxRows = 0;
            mFetchSize = DEF_FETCH_SIZE;
        }
    }

    /** Executes the given DML statement.
     * @param  sqlStatement an sql statement string
     * @return the number of rows affected by the sql statement
     */
    public int executeUpdate(String sqlStatement) throws DbException
    {
        p_checkIsClosed();

        if (m_doBeginTransaction)
        {
            beginTransaction();
            m_doBeginTransaction = false;
        }

        return p_executeUpdate(sqlStatement, m_deadlockRetries);
    }

    private int p_executeUpdate(String sqlStatement, int numRetries) throws DbException
    {
        int upd;

        try
        {
            p_logTxInfo("DbRequest:executeUpdate: " + sqlStatement);
            long txTime = System.currentTimeMillis();
            upd = m_statement.executeUpdate(sqlStatement);
            txTime = System.currentTimeMillis() - txTime;
            p_logTxInfo("UPDATE completed in " + txTime + " msec");
            // A bound of -1 (IGNORE_UPDATE_COUNT) or any other negative value turns that side of
            // the check off. With the default 1..1, an update touching 0 or 2 rows throws
            // WRONG_UPDATE_COUNT.
            if ((m_expectedUpdateRowsMin >= 0 && upd < m_expectedUpdateRowsMin)||
                    (m_expectedUpdateRowsMax >= 0 && upd > m_expectedUpdateRowsMax))
            {
                // The DbException is not an SQLException, so the catch below lets it through and a
                // wrong count is never retried.
                throw new DbException(DbException.WRONG_UPDATE_COUNT, upd);
            }
            return upd;
        }
        catch (SQLException e)
        {
            if (m_connPool.getOps().isDeadlockError(e))
            {
                if (numRetries > 0) // only keep retrying until you hit the threshold
                {
                    return p_executeUpdate(sqlStatement, numRetries-1);
                }
                else // Otherwise give up and convert the exception
                {
                    GA.lan( "DbRequest.p_executeUpdate: multiple failures on DEADLOCK, aborting");
                    m_connPool.getOps().convertSQLException(e);
                }
            }
            else
            {
                m_connPool.getOps().convertSQLException(e);
            }
        }

        // Reached only when convertSQLException returns without throwing.
        return 0;
    }

    /** Starts a transaction by turning off auto commit on the connection.
     */
    public void beginTransaction() throws DbException
    {
        try
        {
            // Turning autocommit off starts the transaction. m_inTransaction is set only after the
            // call succeeds.
            p_conn().setAutoCommit(false);
            m_inTransaction = true;
        }
        catch (SQLException e)
        {
            m_connPool.getOps().convertSQLException(e);
        }
    }
    /**
     * Does nothing.
     * @throws DbException
     */
    public void flush() throws DbException
    {
    }
    /** Commits this transaction.
     */
    public void commit() throws DbException
    {
        try
        {
            p_logTxInfo("DbRequest:committing");
            long txTime = System.currentTimeMillis();
            p_conn().commit();
            txTime = System.currentTimeMillis() - txTime;
            p_logTxInfo("COMMIT completed in " + txTime + " msec");
            m_inTransaction = false;
        }
        catch (SQLException e)
        {
            m_connPool.getOps().convertSQLException(e);
        }
        finally
        {
            try
            {
                // Ensure the connection is reset to autocommit afterwards
                p_conn().setAutoCommit(true);
            }
            catch (SQLException sqle)
            {
                mLog.info("DbRequest.commit: ERROR setting auto commit to true: " + sqle);
            }
        }
    }

    /** Rolls back this transaction.
     */
    public void rollback() throws DbException
    {
        try
        {
            p_logTxInfo("DbRequest:rolling back");
            long txTime = System.currentTimeMillis();
            p_conn().rollback();
            txTime = System.currentTimeMillis() - txTime;
            p_logTxInfo("ROLLBACK completed in " + txTime + " msec");
            m_inTransaction = false;
        }
        catch (SQLException e)
        {
            m_connPool.getOps().convertSQLException(e);
        }
        finally
        {
            // Ensure the connection is reset to autocommit afterwards
            try
            {
                p_conn().setAutoCommit(true);
            }
            catch (SQLException sqle)
            {
                mLog.info("DbRequest.rollback: ERROR setting auto commit to true: " + sqle);
            }
        }
    }

    /** Set the minimum number of rows expected to be updated in order for the
     * executeUpdate method () to succeed. If fewer rows are updated, the update
     * will be considered a failure and a DbException with WRONG_UPDATE_COUNT will be thrown.
     * A negative value disables the check.
     * @param count
     *
     */
    public void setExpectedUpdatesMin(int count)
    {
        m_expectedUpdateRowsMin = count;
    }

    /** Get the minimum expected number of updates for the executeUpdate() method.
     * by default, the value is 1
     *
     */
    public int getExpectedUpdatesMin()
    {
        return m_expectedUpdateRowsMin;
    }

    /** Set the maximum number of rows expected to be updated in order for the
     * executeUpdate method () to succeed. If more rows are updated, the update
     * will be considered a failure and a DbException with WRONG_UPDATE_COUNT will be thrown.
     * A negative value disables the check.
     * @param count
     *
     */
    public void setExpectedUpdatesMax(int count)
    {
        m_expectedUpdateRowsMax = count;
    }

    /**
     * Get the maximum expected number of updates for the executeUpdate() method.
     * by default, the value is 1
     * @param count unused
     *
     */
    public int getExpectedUpdatesMax(int count)
    {
        return m_expectedUpdateRowsMax;
    }
    
    /** Set the expected number of updates for the executeUpdate() method as both minimum and maximum rows.
     * by default, the value is 1
     * @param count
     *
     */
    public void setExpectedUpdates(int count)
    {
        // Setting both bounds to one value requires an exact count. For example,
        // setExpectedUpdates(3) accepts exactly 3 rows, and -1 accepts any number.
        setExpectedUpdatesMin(count);
        setExpectedUpdatesMax(count);
    }

    /** Get the maxmium number of times to retry commands if a deadlock occurs.
     * By default, this value is DEF_DEADLOCK_RETRIES
     */
    public int getRetryOnDeadlock()
    {
        return m_deadlockRetries;
    }

    /** Set the maxmium number of times to retry commands if a deadlock occurs.
     */
    public void setRetryOnDeadlock(int numTries)
    {
        m_deadlockRetries = numTries;
    }

    public Connection getConn()
    {
        return m_conn;
    }

    /** The connection that transactions run on: the wrapped statement's, if the request has none. */
    private Connection p_conn() throws SQLException
    {
        return (m_conn != null) ? m_conn : m_statement.getConnection();
    }

    /** Set the maximum number of rows for the next query; reset after each query.
     */
    public void setMaxRows(int max) throws DbException
    {
        // 0 is allowed and is the value each query resets to.
        if (max < 0)
        {
            throw new DbException(DbException.SQL_GENERIC, "max. rows need to be >= 0");
        }
        mMaxRows = max;
    }

    public int getMaxRows() throws DbException
    {
        return mMaxRows;
    }

    /** Set the fetch size for the next query.
     */
    public void setFetchSize(int size) throws DbException
    {
        if (size < 0)
        {
            throw new DbException(DbException.SQL_GENERIC, "Invalid fetch size parameter.");
        }
        mFetchSize = size;
    }

    public int getFetchSize()
    {
        return mFetchSize;
    }

    /** Close the request and release the Conn object.
        Once a request is closed, all result sets generated in the request
        should not be used anymore.

     */
    public void close()
    {
        // A second close does nothing, so the connection goes back to the pool only once.
        if (m_isClosed)
        {
            return;
        }
        // Marked closed first, so any execute call made during or after close fails with
        // REQUEST_ALREADY_CLOSED.
        m_isClosed = true;
        p_logTxInfo("DbRequest.close()");
        long txTime = System.currentTimeMillis();
        // Each close failure is logged and skipped, so one bad result set does not stop the
        // statements and connection from being released.
        for(SQLResultSet currRs : m_resultSets)
    	{
    		try 
    		{
    			currRs.close();
			} 
    		catch (DbException e) 
			{
    			mLog.info("DbRequest.close(): ResultSet close failed\n" + DBConn.formatSqlException(this.m_connPool, e.getSQLException()));
			}
    	}
        p_logTxInfo("DbRequest.close(): closed ResultSets ");
        try
		{
        	if (m_statement != null)
        		m_statement.close();
		} 
        catch (SQLException e) 
        {
        	mLog.info("DbRequest.close(): statement close failed\n" + DBConn.formatSqlException(this.m_connPool, e));
		}
        p_logTxInfo("DbRequest.close(): closed statement ");
        // Every prepared or callable statement handed out through this request is cleared and
        // closed here.
        for (Map.Entry<String, Closeable> entry : m_statements.entrySet()) {
			try 
            {
				// Clear the parameters before closing each statement
				Closeable c = entry.getValue();
				if (c instanceof DBPreparedStatement) ((DBPreparedStatement) c).clearParameters();
				else if (c instanceof DbCallableStatement) ((DbCallableStatement) c).clearParameters();
				c.close();
			}
            catch (SQLException e)
            {
                mLog.info("DbRequest.close(): prepared statement close failed\n" + DBConn.formatSqlException(m_connPool, e) + " for '" + entry.getKey() + "'");
            }
            catch (DbException e) {
                mLog.error(e, e);
            }
		}
        // The map is cleared so that a second close does not close the same statements again.
        m_statements.clear();
        p_logTxInfo("DbRequest.close(): checked Prepared and Callable Statements ");
        if (m_conn != null)
        {
            // If we are still in a transaction, try to roll it back
            if (m_inTransaction)
            {
                try
                {
                    mLog.info("DbRequest.close(): still within transaction; calling rollback");
                    rollback();
                }
                catch (DbException e)
                {
                	mLog.info("DbRequest.close(): rollback failed\n" + DBConn.formatSqlException(this.m_connPool, e.getSQLException()));
                }
            }
            try
            {
                // Autocommit is forced on again, so the next user of the pooled connection does
                // not inherit an open transaction.
                m_conn.setAutoCommit(true);
            }
            catch (SQLException sqe)
            {
                mLog.info("DbRequest.ERROR setting auto commit to true: " + sqe);
            }
            // m_connPool can be null only through the constructor that wraps a statement.
            if ( m_connPool != null )
            {
                m_connPool.putConn(m_conn);
            }
        }
        txTime = System.currentTimeMillis() - txTime;
        p_logTxInfo( "CLOSE completed in " + txTime + " msec");
    }

    

	public void registerCallableStatement(String name, String sql) {
		m_connPool.registerCallableStatement(name, sql);
		
	}

	public DbCallableStatement getCallableStatement(String name) {
		// The statement is bound to this request's connection, so it must not be used after
		// close() hands that connection back.
		DbCallableStatement result = m_connPool.getCallableStatement(name, m_conn);
		// Tracked so close() can release the statement, keyed by its registered name.
		m_statements.put(name, result);
		return result;
	}

	public SQLResultSet executeCallable(DbCallableStatement stmt) throws DbException {
		p_checkIsClosed();
        return executeCallable(stmt, false); // normally don't log
	}

	public SQLResultSet executeCallable(DbCallableStatement stmt,
			boolean logOnError) throws DbException {
		p_checkIsClosed();

        if (m_doBeginTransaction)
        {
            beginTransaction();
            m_doBeginTransaction = false;
        }

        return p_executeCallable(stmt, m_deadlockRetries, logOnError);
	}
	
	private SQLResultSet p_executeCallable(DbCallableStatement stmt, int numRetries, boolean logOnError)
    throws DbException
		{
		   SQLResultSet rs = null;

		   try
		   {
		       p_logTxInfo("DbRequest.executeCallable: "  + stmt.getSqlStatement());
		       long txTime = System.currentTimeMillis();

		       stmt.getCallableStatement().setMaxRows(mMaxRows);
		       stmt.getCallableStatement().setFetchSize(mFetchSize);


		       // Runs the statement with its current parameters. Retrying after a deadlock reuses
		       // the same bound parameters.
		       rs = new SQLResultSet(stmt.getCallableStatement().executeQuery(), m_deadlockRetries, getDbOps());

		       txTime = System.currentTimeMillis() - txTime;

		       p_logTxInfo( "Stored Procedure completed in " + txTime + " msec");

		       // Save a reference in case we need to close it later
		       m_resultSets.add(rs);

		       return rs;
		   }
		   catch (SQLException e)
		   {
		       if (logOnError)
		       {
		           mLog.info("SQL error: " + e + " cmd = " + stmt);
		       }
		       if (m_connPool.getOps().isDeadlockError(e))
		       {
		           if (numRetries > 0) // only keep retrying until you hit the threshold
		           {
		               return p_executeCallable(stmt, numRetries-1, logOnError);
		           }
		           else // Otherwise give up and convert the exception
		           {
		               GA.lan( "DbRequest.p_execute: multiple failures on DEADLOCK, aborting");
		               m_connPool.getOps().convertSQLException(e);
		               return rs;
		           }
		       }
		       else
		       {
		           m_connPool.getOps().convertSQLException(e);
		           return rs;
		       }
		   }
		   finally
		   {
		       mMaxRows = 0;
		       mFetchSize = DEF_FETCH_SIZE;
		   }
		}

	public int executeCallableUpdate(DbCallableStatement stmt) throws DbException {
		p_checkIsClosed();

        if (m_doBeginTransaction)
        {
            beginTransaction();
            m_doBeginTransaction = false;
        }

        return p_executeCallableUpdate(stmt, m_deadlockRetries);
	}

	private int p_executeCallableUpdate(DbCallableStatement stmt, int numRetries) throws DbException {
		int upd;

        try
        {
            p_logTxInfo( "DbRequest:executeCallableUpdate: " + stmt.getSqlStatement());
            long txTime = System.currentTimeMillis();
            upd = stmt.getCallableStatement().executeUpdate();
            txTime = System.currentTimeMillis() - txTime;
            p_logTxInfo("Store Procedure UPDATE completed in " + txTime + " msec");
            if ((m_expectedUpdateRowsMin >= 0 && upd < m_expectedUpdateRowsMin) ||
                    (m_expectedUpdateRowsMax >= 0 && upd > m_expectedUpdateRowsMax))
            {
                throw new DbException(DbException.WRONG_UPDATE_COUNT, upd);
            }
            return upd;
        }
        catch (SQLException e)
        {
            if (m_connPool.getOps().isDeadlockError(e))
            {
                if (numRetries > 0) // only keep retrying until you hit the threshold
                {
                    return p_executeCallableUpdate(stmt, numRetries-1);
                }
                else // Otherwise give up and convert the exception
                {
                    GA.lan( "DbRequest.p_executeUpdate: multiple failures on DEADLOCK, aborting");
                    m_connPool.getOps().convertSQLException(e);
                }
            }
            else
            {
                m_connPool.getOps().convertSQLException(e);
            }
        }
        return 0;
	}
	
	public void registerPreparedStatement(String name, String sql)
	{
		m_connPool.registerPreparedStatement(name, sql);
	}
	
	public DBPreparedStatement getPreparedStatement(String name)
	{
		DBPreparedStatement result = m_connPool.getPreparedStatement(name, m_conn);
		m_statements.put(name, result);
		return result;
	}

	public DBPreparedStatement prepareStatement(String sql)
	{
		DBPreparedStatement result = m_connPool.prepareStatement(sql, m_conn);
		
		// Keyed by the SQL text itself. Preparing the same SQL twice keeps only the later
		// statement for close().
		m_statements.put(sql, result);
		return result;
	}
	
	public SQLResultSet executePrepared(DBPreparedStatement stmt) throws DbException
	{
		return executePrepared(stmt, false); // normally do not log
	}
	
	public SQLResultSet executePrepared(DBPreparedStatement stmt, boolean logOnError) throws DbException
	{
		p_checkIsClosed();

        if (m_doBeginTransaction)
        {
            beginTransaction();
            m_doBeginTransaction = false;
        }

        return  p_executePrepared(stmt, m_deadlockRetries, logOnError);
	}
	
	public int executePreparedUpdate(DBPreparedStatement stmt) throws DbException
	{
		p_checkIsClosed();

        if (m_doBeginTransaction)
        {
            beginTransaction();
            m_doBeginTransaction = false;
        }

        return p_executePreparedUpdate(stmt, m_deadlockRetries);
	}
	private SQLResultSet p_executePrepared(DBPreparedStatement stmt, int numRetries, boolean logOnError)
			throws DbException
	{
		SQLResultSet rs = null;

	       try
	       {
	           p_logTxInfo("DbRequest.executePrepared: "  + stmt.getSqlStatement());
	           long txTime = System.currentTimeMillis();

	           stmt.getPreparedStatement().setMaxRows(mMaxRows);
	           stmt.getPreparedStatement().setFetchSize(mFetchSize);

	           rs = new SQLResultSet(stmt.getPreparedStatement().executeQuery(), m_deadlockRetries, getDbOps());

	           txTime = System.currentTimeMillis() - txTime;

	           p_logTxInfo( "PREPARED QUERY completed in " + txTime + " msec");

	           // Save a reference in case we need to close it later
	           m_resultSets.add(rs);

	           return rs;
	       }
	       catch (SQLException e)
	       {
	           if (logOnError)
	           {
	               mLog.info("SQL error: " + e + " cmd = " + stmt);
	           }
	           if (m_connPool.getOps().isDeadlockError(e))
	           {
	               if (numRetries > 0) // only keep retrying until you hit the threshold
	               {
	                   return p_executePrepared(stmt, numRetries-1, logOnError);
	               }
	               else // Otherwise give up and convert the exception
	               {
	                   GA.lan( "DbRequest.p_execute: multiple failures on DEADLOCK, aborting");
	                   m_connPool.getOps().convertSQLException(e);
	                   return rs;
	               }
	           }
	           else
	           {
	               m_connPool.getOps().convertSQLException(e);
	               return rs;
	           }
	       }
	       finally
	       {
	           mMaxRows = 0;
	           mFetchSize = DEF_FETCH_SIZE;
	       }
	}


	private int p_executePreparedUpdate(DBPreparedStatement stmt, int numRetries) throws DbException
	{
		int upd;

        try
        {
            p_logTxInfo( "DbRequest:executePreparedUpdate: " + stmt.getSqlStatement());
            long txTime = System.currentTimeMillis();
            upd = stmt.getPreparedStatement().executeUpdate();
            txTime = System.currentTimeMillis() - txTime;
            p_logTxInfo("PREPARED UPDATE completed in " + txTime + " msec");
            if ((m_expectedUpdateRowsMin >= 0 && upd < m_expectedUpdateRowsMin) ||
            		(m_expectedUpdateRowsMax >= 0 && upd > m_expectedUpdateRowsMax))
            {
                throw new DbException(DbException.WRONG_UPDATE_COUNT, upd);
            }
            return upd;
        }
        catch (SQLException e)
        {
            if (m_connPool.getOps().isDeadlockError(e))
            {
                if (numRetries > 0) // only keep retrying until you hit the threshold
                {
                    return p_executePreparedUpdate(stmt, numRetries-1);
                }
                else // Otherwise give up and convert the exception
                {
                    GA.lan( "DbRequest.p_executePreparedUpdate: multiple failures on DEADLOCK, aborting");
                    m_connPool.getOps().convertSQLException(e);
                }
            }
            else
            {
                m_connPool.getOps().convertSQLException(e);
            }
        }
        return 0;
	}

	public int[] executePreparedBatch(DBPreparedStatement stmt) throws DbException
	{
		p_checkIsClosed();

        // Batches need a transaction: either one is pending or one is already open. Otherwise the
        // batch throws TRANSACTION_REQUIRED_ERROR before anything runs.
        if (m_doBeginTransaction || m_inTransaction)
        {
            // Also runs when a transaction is already open. It sets autocommit off again, which
            // does not change the connection's state.
            beginTransaction();
            m_doBeginTransaction = false;
        }
        else
        {
        	throw new DbException(DbException.TRANSACTION_REQUIRED_ERROR);
        }

        return p_executePreparedBatch(stmt, m_deadlockRetries);
	}

	private int[] p_executePreparedBatch(DBPreparedStatement stmt, int numRetries) throws DbException
	{
		int[] rowArray = new int[0];

        try
        {
            p_logTxInfo( "DbRequest:executePreparedBatch: " + stmt.getSqlStatement());
            mLog.info("p_executePreparedBatch.");
            long txTime = System.currentTimeMillis();
            rowArray = stmt.getPreparedStatement().executeBatch();
            mLog.info("Row Array Size["+rowArray.length+"].");

            txTime = System.currentTimeMillis() - txTime;

            p_logTxInfo("PREPARED BATCH completed in " + txTime + " msec");

            // Here the bounds are checked against the number of batch entries (rowArray.length),
            // not against rows affected. With the default 1..1, only a single-entry batch passes.
            if ( (m_expectedUpdateRowsMin >= 0 && rowArray.length < m_expectedUpdateRowsMin) ||
            		(m_expectedUpdateRowsMax >= 0 && rowArray.length > m_expectedUpdateRowsMax) )
            {
                throw new DbException(DbException.WRONG_UPDATE_COUNT, rowArray.length);
            }
            return rowArray;
        }
        catch (BatchUpdateException e)
        {
        	mLog.info("DbRequest.p_executePreparedBatch: batch update error: cmd = " + stmt);

        	if (m_connPool.getOps().isDuplicateKeyError(e))
        	{
        		throw new DbException(DbException.DUPLICATE_KEY);
        	}
        	else
        	{
        		throw new DbException(DbException.BATCH_UPDATE_ERROR);
        	}
        }
        catch (SQLException e)
        {
            if (m_connPool.getOps().isDeadlockError(e))
            {
                if (numRetries > 0) // only keep retrying until you hit the threshold
                {
                    return p_executePreparedBatch(stmt, numRetries-1);
                }
                else // Otherwise give up and convert the exception
                {
                    GA.lan( "DbRequest.p_executePreparedBatch: multiple failures on DEADLOCK, aborting");
                    m_connPool.getOps().convertSQLException(e);
                }
            }
            else
            {
                m_connPool.getOps().convertSQLException(e);
            }
        }
        // Reached only when convertSQLException returns. The array is then the empty one from
        // initialisation.
        return rowArray;
	}

	public int[] executeCallableBatch(DbCallableStatement stmt) throws DbException
	{
		p_checkIsClosed();

        if (m_doBeginTransaction || m_inTransaction)
        {
            beginTransaction();
            m_doBeginTransaction = false;
        }
        else
        {
        	throw new DbException(DbException.TRANSACTION_REQUIRED_ERROR);
        }

        return p_executeCallableBatch(stmt, m_deadlockRetries);
	}

	private int[] p_executeCallableBatch(DbCallableStatement stmt, int numRetries) throws DbException
	{
		int[] rowArray = new int[0];

        try
        {
            p_logTxInfo( "DbRequest:executeCallableUpdate: " + stmt.getSqlStatement());
            long txTime = System.currentTimeMillis();
            // execution of the batch
            rowArray = stmt.getCallableStatement().executeBatch();
            txTime = System.currentTimeMillis() - txTime;

            p_logTxInfo("CALLABLE BATCH completed in " + txTime + " msec");

            if ( (m_expectedUpdateRowsMin >= 0 && rowArray.length < m_expectedUpdateRowsMin) ||
            		(m_expectedUpdateRowsMax >= 0 && rowArray.length > m_expectedUpdateRowsMax ))
            {
                throw new DbException(DbException.WRONG_UPDATE_COUNT, rowArray.length);
            }
            return rowArray;
        }
        catch (BatchUpdateException e)
        {
            mLog.info("DbRequest.p_executeCallableBatch: batch update error: " + e  + " cmd = " + stmt);
            if (m_connPool.getOps().isDuplicateKeyError(e))
            {
                throw new DbException(DbException.DUPLICATE_KEY);
            }
            else
            {
                throw new DbException(DbException.BATCH_UPDATE_ERROR);
            }
        }
        catch (SQLException e)
        {
            if (m_connPool.getOps().isDeadlockError(e))
            {
                if (numRetries > 0) // only keep retrying until you hit the threshold
                {
                    return p_executeCallableBatch(stmt, numRetries-1);
                }
                else // Otherwise give up and convert the exception
                {
                    GA.lan( "DbRequest.p_executeCallableBatch: multiple failures on DEADLOCK, aborting");
                    m_connPool.getOps().convertSQLException(e);
                }
            }
            else
            {
                m_connPool.getOps().convertSQLException(e);
            }
        }
        return rowArray;
	}

    private void p_logTxInfo(String message)
    {
        // Only notifies the pool; the message itself is not logged.
        m_connPool.useTxLogging();
    }

    /**
     * Guards every execute entry point. Transaction and statement lookups do not call it.
     */
    private void p_checkIsClosed() throws DbException
    {
        if (m_isClosed)
            throw new DbException(DbException.REQUEST_ALREADY_CLOSED);
    }
}
