/*
 * Supplies Hibernate with connections from a DbConnPool chosen by the DB_PREFIX property.
 * configure must run first, since mDbConnPool stays null until then. Each connection handed out is
 * wrapped in a StatementCachingConnection, and on return the wrapper is stripped so the pool gets
 * back the connection it issued.
 */
package com.d2.db.core.hibernate2;

import com.d2.db.core.DbConnPool;
import com.d2.db.core.DbConnPoolFactory;
import com.d2.db.core.StatementCachingConnection;
import com.d2.util.PropsFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.connection.ConnectionProvider;

public class PlatformConnectionProvider implements ConnectionProvider
{
	public void close() throws HibernateException {
		mDbConnPool.close();		
	}

	public void closeConnection(Connection connection) throws SQLException
	{		
		Connection wrapped = connection;
		if (connection instanceof StatementCachingConnection) {
			wrapped = ((StatementCachingConnection)connection).getWrappedConnection();
		}
				
		// The closed check is made on the connection as passed in, which may be the wrapper, while
		// the unwrapped connection is what goes back to the pool, as usable or as bad.
		if (!connection.isClosed()) {
			mDbConnPool.putConn(wrapped);
		}
		else {
			mDbConnPool.putBadConn(wrapped);
		}
	}

	public Connection getConnection() throws SQLException
	{
	    Connection connection = mDbConnPool.getConnBlock();	    
		return new StatementCachingConnection(connection, mDbConnPool);
	}

	public void configure(Properties properties) throws HibernateException {		
	    PropsFile propsFile = new PropsFile(properties);		    
		String prefix = propsFile.get(PREFIX_NAME, null);
		if (prefix != null) {		
			mDbConnPool = DbConnPoolFactory.instance().getConnPool(prefix);			
		}
		else {
			throw new RuntimeException("No prefix specified!");
		}		
	}
	
	public static final String PREFIX_NAME = "DB_PREFIX";	
	
    private DbConnPool mDbConnPool = null;		 
}
