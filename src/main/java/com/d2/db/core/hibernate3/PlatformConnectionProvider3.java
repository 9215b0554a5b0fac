package com.d2.db.core.hibernate3;

import com.d2.db.core.DbConnConfig;
import com.d2.db.core.DbConnConfigFile;
import com.d2.db.core.DbConnPool;
import com.d2.db.core.DbConnPoolFactory;
import com.d2.db.core.DbConnPoolImpl;
import com.d2.db.core.StatementCachingConnection;
import com.d2.util.PropsFile;

import java.util.Properties;

/**
 * This class implements the Hibernate ConnectionProvider interface based on the
 * D2Connection Pool JDBC connection pool implementation.
 */
public class PlatformConnectionProvider3 implements org.hibernate.connection.ConnectionProvider {
    /*
     * The name of the property used when trying to find
     * the per database connection.
     */
    public static final String PREFIX_NAME = "DB_PREFIX";

    // For use when you have to use the original db properties style
    public static final String CLASSIC_DB_PROPS_NAME = "platformConnectionProvider.useClassicDbProps";

    /**
     * configure() sets this field; Hibernate calls configure before it asks for any connection.
     */
    private DbConnPool mDbConnPool = null;

    /**
     * Closes this ConnectionProvider in Hibernate's fashion.
     *
     * @throws org.hibernate.HibernateException
     */
    public void close() throws org.hibernate.HibernateException {
        // In classic mode this closes the pool built in configure(); otherwise it closes the pool
        // DbConnPoolFactory returned for the prefix.
        mDbConnPool.close();
    }

    /**
     * Closes a connection in Hibernate's fashion.  This should work in the same way the getConnection works.
     * It unwraps the statement caching connection and decides what to do with the connection
     * (currently, puts it back into the pool.)
     *
     * @param connection the Connection to close.
     * @throws java.sql.SQLException
     */
    public void closeConnection(java.sql.Connection connection) throws java.sql.SQLException {
        // This could be a caching connection, we want to remove the caching portion and
        // put the actual connection back in.
        java.sql.Connection unwrappedConnection = null;
        if (connection instanceof StatementCachingConnection) {
            // The pool gets back the connection it handed out in getConnection, not the caching
            // wrapper.
            unwrappedConnection = ((StatementCachingConnection) connection).getWrappedConnection();
        } else {
            unwrappedConnection = connection;
        }

        // An open connection goes back to the pool, a closed one is handed back as bad
        if (!connection.isClosed()) {
            mDbConnPool.putConn(unwrappedConnection);
        } else {
            mDbConnPool.putBadConn(unwrappedConnection);
        }
    }

    /**
     * Returns a JDBC connection for this ConnectionProvider.
     *
     * @return a JDBC connection for this ConnectionProvider
     * @throws java.sql.SQLException in case a JDBC connection can't be made
     */
    public java.sql.Connection getConnection() throws java.sql.SQLException {
        // this inner layer should always be the PlatformConnectionProvider
        // and we should always use the connection pool...
        // Each call creates a new caching wrapper, and closeConnection removes it again.
        return new StatementCachingConnection(mDbConnPool.getConnBlock(), mDbConnPool);
    }

    /**
     * Initializes this ConnectionProvider with the given hibernate properties.
     *
     * @param properties the properties to apply
     * @throws org.hibernate.HibernateException
     */
    public void configure(Properties properties) throws org.hibernate.HibernateException {
        PropsFile propsFile = new PropsFile(properties);
        // DbSessionFactory sets DB_PREFIX only when it is given a non-null prefix.
        String prefix = propsFile.get(PREFIX_NAME, null);

        // Configures the pool in either by specifying the whole set of 
        // properties to use, or just a prefix to lookup in the platform db
        // properties file.
        // The former one should be used carefully as it will not take into account
        // the global constraints of connection counts(i.e. with a relatively fixed
        // number of connections it would be easy to exceed" this number across multiple
        // processes, if each defines their own connections in the prefs file w/o regard to
        // other processes.)
        boolean useClassicDbProps = propsFile.getBoolean(CLASSIC_DB_PROPS_NAME, false);

        if (useClassicDbProps) {
            // Create the connection config object, then create the pool
            DbConnConfig config = null;

            if (prefix != null) {
                config = new DbConnConfigFile(propsFile, prefix);
            }
            else
            {
               config = new DbConnConfigFile(propsFile);
            }

            // Classic mode builds a pool that belongs to this provider alone.
            mDbConnPool = new DbConnPoolImpl(config, null);
        } else {
            if (prefix == null)
            {
                // Shared pools are looked up by prefix, so the non-classic mode cannot work
                // without one.
                throw new RuntimeException("No prefix specified!");
            }

            mDbConnPool = DbConnPoolFactory.instance().getConnPool(prefix);
        }
    }

    /**
     * Returns <tt>false</tt> indicating this ConnectionProvider does not support aggressive release.
     *
     * @return <tt>false</tt>
     */
    public boolean supportsAggressiveRelease() {
        // With false here, Hibernate will not release the connection after each statement with
        // this provider.
        return false;
    }

}
