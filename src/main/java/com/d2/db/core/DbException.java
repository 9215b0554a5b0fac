/*
 * Defines the database error codes as shared DbException constants, numbered 2000 to 2033, and the
 * copy constructors that build a throwable instance from one of them. Each copy carries the base
 * constant's update count and alert flag via p_init, and may add a message, the causing
 * SQLException or its own update count. shouldAlert lets callers tell which failures should raise
 * an alert; four constants are created with it false, and everything else defaults to true.
 */
package com.d2.db.core;

import com.d2.core.client.service.ServiceException;

import java.sql.SQLException;

/**
 * Thrown during problems querying or changing data in a db.
 */

public class DbException extends ServiceException
{
    public static final DbException SQL_GENERIC = new DbException(2000, "generic SQL failure");
    public static final DbException SQL_NOTFOUND = new DbException(2001, "SQL data not found");
    /**
     * One of the four constants built with shouldAlert false, along with BROKEN_PIPE,
     * IMMEDIATE_SHUTDOWN and NOT_FOUND.
     */
    public static final DbException SQL_DIRTYDATA = new DbException(2002, "SQL dirty data", false);
    public static final DbException SQL_DEADLOCK = new DbException(2003, "Deadlock");
    public static final DbException DUPLICATE_KEY = new DbException(2004, "DuplicateKey");
    public static final DbException INVALID_DATA = new DbException(2005, "Invalid data");
    public static final DbException UPDATE_FAILED = new DbException(2006, "Update failed");
    public static final DbException DELETE_FAILED = new DbException(2007, "Delete failed");
    public static final DbException BAD_CONN = new DbException(2008, "Bad Conn");
    public static final DbException WRONG_UPDATE_COUNT = new DbException(2009,
                                                                        "Wrong number of rows returned on update");
    public static final DbException FOREIGN_KEY_VIOLATION = new DbException(2010,
                                                                           "Foreign Key Violation");
    public static final DbException DEPENDENT_FOREIGN_KEY_VIOLATION = new DbException(2011,
                                                                                      "Dependent Foreign Key Violation");
    public static final DbException COMMAND_ABORTED = new DbException(2012, "Command aborted");
    public static final DbException OBJECT_EXISTS = new DbException(2013, "Object exists");
    public static final DbException REMOTE_LOGIN = new DbException(2014, "Remote Login");
    public static final DbException SEQUENCE_NUMBER_PROBLEM = new DbException(2015,
                                                                              "Problem obtaining a sequence number");
    public static final DbException BIND_VARIABLE_ERROR = new DbException(2016,
                                                                         "Error during bind variable");
    public static final DbException PREPARED_STMT_ERROR = new DbException(2017,
                                                                         "Error creating prepared statement");
    public static final DbException UTF8_UCS2_CONVERSION_ERROR = new DbException(2018,
                                                                                 "Unable to convert UTF8 to UCS2");
    public static final DbException CONSTRAINT_VIOLATED = new DbException(2019,
                                                                         "Column constraint violated");
    public static final DbException QUERY_NOT_SUPPORTED = new DbException(2020,
                                                                         "Query not Supported");
    public static final DbException TRANSACTION_REQUIRED_ERROR = new DbException(2021,
            "Explicit transaction is required for operation");
    public static final DbException BATCH_UPDATE_ERROR = new DbException(2022,
            "Exception during batch update");
    public static final DbException RESOURCE_LIMIT_EXCEEDED = new DbException(2023, 
            "Got an exception due to a resource limit being exceeded.");
    public static final DbException BROKEN_PIPE = new DbException(2024, 
            "Connection has been broken.", false);
    public static final DbException DATA_TOO_LARGE = new DbException(2025,
            "The data being inserted is larger than the field will support.");
    public static final DbException EXHAUSTED_RESULT_SET = new DbException(2026, "Exhausted result set");
    public static final DbException NO_STATEMENT_PARSED = new DbException(2027, "No statement parsed");
    public static final DbException REQUEST_ALREADY_CLOSED = new DbException(2028, 
            "Attempting to use DbRequest after calling close()");
    public static final DbException RESOURCE_BUSY = new DbException(2029, 
            "Attempting to use a resource that is currently busy (i.e. lock in use)");
    public static final DbException TRANSACTION_ALREADY_ASSIGNED_FOR_THREAD = new DbException(2030, 
            "Attempting to create another db transaction of the same kind in the thread " +
            "(i.e. previous request isn't closed properly");
    public static final DbException TRANSACTION_NOT_INITIALIZED = new DbException(2031, 
            "Attempting to use a transaction before a transaction is initialized.");
    public static final DbException IMMEDIATE_SHUTDOWN = new DbException(2032, 
            "Database shutdown immediately", false);
    public static final DbException NOT_FOUND = new DbException(2033,
            "The record not found", false);
    
    /**
     * Stays null unless a constructor that takes a source SQLException was used.
     */
    private SQLException m_sqlException = null;
    private int m_updateCount = 0;
    /**
     * Defaults to true; only the private three-argument constructor sets it false, and copies
     * inherit it from their base constant.
     */
    private boolean m_shouldAlert = true;

    public DbException(DbException dbe)
    {
        super(dbe);
        p_init(dbe);
    }

    public DbException(DbException dbe, SQLException source)
    {
        super(dbe);
        m_sqlException = source;
        p_init(dbe);
    }

    public DbException(DbException dbe, String msg)
    {
        super(dbe, msg);
        p_init(dbe);
    }

    /**
     * Only a DbException base passes on its update count and alert flag; any other
     * ServiceException leaves them at 0 and true.
     */
    public DbException(ServiceException se, String msg)
    {
        super(se, msg);
        if (se instanceof DbException)
        {
            final DbException dbe = (DbException) se;
            p_init(dbe);
        }
    }

    public DbException(DbException dbe, String msg, SQLException source)
    {
        super(dbe, msg);
        m_sqlException = source;
        p_init(dbe);
    }

    /**
     * Copies the base's fields, so it must run before any constructor assigns its own update
     * count, or that count would be overwritten.
     */
    private void p_init(DbException dbe)
    {
        m_updateCount = dbe.m_updateCount;
        m_shouldAlert = dbe.m_shouldAlert;
    }

    /**
     * Example: new DbException(WRONG_UPDATE_COUNT, 3) first takes the constant's count of 0, then
     * sets 3.
     */
    public DbException(DbException dbe, int updateCount)
    {
        super(dbe);
        p_init(dbe);
        m_updateCount = updateCount;
    }

    public DbException(DbException dbe, String msg, int updateCount)
    {
        super(dbe, msg);
        p_init(dbe);
        m_updateCount = updateCount;
    }

    /**
     * Private, so new codes can be defined only as constants inside this class.
     */
    private DbException(int val, String name)
    {
        super(val, name);
    }

    private DbException(int val, String name, boolean shouldAlert)
    {
        super(val, name);
        m_shouldAlert = shouldAlert;
    }

    public SQLException getSQLException()
    {
        return m_sqlException;
    }

    public int getUpdateCount()
    {
        return m_updateCount;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        // An identity test: the suffix is appended only by the shared WRONG_UPDATE_COUNT object
        // itself, not by instances built from it with the copy constructors.
        if (this == WRONG_UPDATE_COUNT)
        {
            sb.append(":updateCount=" + m_updateCount);
        }
        return sb.toString();
    }

    public boolean shouldAlert()
    {
        return m_shouldAlert;
    }
}
