/*
 * Adapts an OracleDataSource to the DataSource interface for one alias. It applies the alias's
 * connection attributes and wraps each connection in a MetricsConnection tied to a metrics
 * tracker. At construction it decides whether wait time can be tracked: only when caching is off,
 * or when ConnectionWaitTimeout is empty or "0". A null connection from the source is counted as
 * waiting when tracking is on, then reported as an OracleNoConnectionException. Per-user
 * credentials are rejected.
 */
package com.d2.db.core;

import com.d2.util.StringUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class OracleAliasedDataSource implements DataSource {
	private static final Log LOG = LogFactory.getLog(OracleAliasedDataSource.class);
    private OracleDataSource mDataSource;

    private OracleAliasDescriptor mAliasDescriptor;
    
    private OracleDataSourceDescriptor mDataSourceDescriptor;
    
    private DbConnMetricsTracker mMetricsTracker;


    /**
     * Fixed at construction by p_trackWaitTime; it is also false when reading the cache properties
     * failed.
     */
    private boolean mTrackWaitTime;

    OracleAliasedDataSource(OracleDataSource source, DbConnMetricsTracker tracker, OracleAliasDescriptor desc,
    		OracleDataSourceDescriptor dsDesc) {
        this.mDataSource = source;
        this.mAliasDescriptor = desc;
        this.mDataSourceDescriptor = dsDesc;

        mMetricsTracker = tracker; 
        this.mTrackWaitTime = this.p_trackWaitTime();
        // Logged once per instance, at construction, not on each connection request.
        if(!mTrackWaitTime) {
        	LOG.warn("ConnectionWaitTimeout has been set for datasource '" + this.mAliasDescriptor.getId() + "'." +
        			"Metrics wait time tracking disabled");
        }
    }

    public Connection getConnection() throws SQLException {
        Properties attrs = this.mAliasDescriptor.getConnectionAttributes();

        Connection conn;
        
        // Configured attributes are passed to getConnection(Properties); without them the source's
        // plain getConnection is used.
        if (attrs != null) {
            conn = this.mDataSource.getConnection(attrs);
        } else {
            conn = this.mDataSource.getConnection();
        }
        if(conn != null) {
        	// Every returned connection is a MetricsConnection, so callers see the wrapper, with
        	// the alias's prepared-statement logging flag applied, rather than the driver
        	// connection.
        	MetricsConnection metricsConn = new MetricsConnection(conn,mMetricsTracker);
        	metricsConn.setPreparedStatementLogging(mAliasDescriptor.isPreparedStatementDebugLogging());
        	return metricsConn;
        }
        else {
        	if(LOG.isDebugEnabled()) {
        		LOG.debug("Call to getConnection(username, passoword) for alias '" + 
        				mAliasDescriptor.getId() + "' resulted in null connection!");
        	}
			if(mTrackWaitTime) {
				// getting null connection is effectively waiting
				mMetricsTracker.waiting();
			}
			// Callers get a SQLException subtype instead of null and can catch
			// OracleNoConnectionException to tell this case apart.
			throw new OracleNoConnectionException();
        }
    }

    public Connection getConnection(String username, String password) throws SQLException {

        // Credentials come only from the alias configuration. This overload always throws, and
        // UnsupportedOperationException is unchecked rather than a SQLException.
        throw new UnsupportedOperationException(
                "Can not call getConnection with a specific username and password.");
    }

    
    public int getLoginTimeout() {
        return this.mDataSource.getLoginTimeout();
    }

    public void setLoginTimeout(int seconds) {
        this.mDataSource.setLoginTimeout(seconds);
    }

    public PrintWriter getLogWriter() {
        return this.mDataSource.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) {
        this.mDataSource.setLogWriter(out);
    }

    public OracleAliasDescriptor getDescriptor() {
        return this.mAliasDescriptor;
    }
    
    public OracleDataSourceDescriptor getDataSourceDescriptor() {
        return this.mDataSourceDescriptor;
    }
    
    private boolean p_trackWaitTime() {
    	String propName = OracleConfigReader.OracleDataSourceConfigs.ConnectionWaitTimeout.name();
    	
		String connWaitValue;
		try {
			// if connection caching is disabled then you can't really wait
			if(!mDataSource.getConnectionCachingEnabled()) {
				return true;
			}
			connWaitValue = mDataSource.getConnectionCacheProperties().getProperty(propName);
		} catch (SQLException e) {
			// A failure to read the properties disables wait tracking instead of propagating.
			LOG.error("Exception trying to get connection cache properties!",e);
			return false;
		}
		
		// Example: '' or '0' gives true; '30' gives false, which disables wait tracking.
		if(StringUtils.isEmpty(connWaitValue) || connWaitValue.equals("0")) {
			return true;
		}
		return false;    	
    }
    
    OracleDataSource getDataSource() {
    	return this.mDataSource;
    }
    
    DbConnMetricsTracker getMetricsTracker() {
    	return this.mMetricsTracker;
    }

    /**
     * Inner rather than static, so each instance holds a reference to its enclosing data source.
     */
    class OracleNoConnectionException extends SQLException {
    	
    	public OracleNoConnectionException() {
    		super("No connection returned from Oracle connection pool.");
    	}
    }

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	/**
	 * Throws unconditionally; no parent logger is exposed.
	 */
	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}
}
