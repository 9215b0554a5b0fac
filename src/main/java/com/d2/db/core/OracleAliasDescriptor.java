/*
 * Holds the settings of one Oracle alias, fixed at construction and exposed only through getters.
 * These are its id, the data source it draws from, optional connection attributes, and whether
 * prepared statements are debug-logged. OracleAliasedDataSource reads them on each connection
 * request.
 */
package com.d2.db.core;

import java.util.Properties;

/**
 * Internal descriptor for an Oracle Database Alias.
 */
class OracleAliasDescriptor {

    private String mId = null;

    private String mDataSourceName = null;

    /**
     * May be null; OracleAliasedDataSource then requests connections without attributes.
     */
    private Properties mConnectionAttributes = null;
    
    private boolean mPreparedStatementDebugLogging = false;

    public OracleAliasDescriptor(
            String id,
            String dataSourceName,
            Properties connectionAttributes,
            boolean preparedStLogging) {
        super();
        mId = id;
        mDataSourceName = dataSourceName;
        mConnectionAttributes = connectionAttributes;
        mPreparedStatementDebugLogging = preparedStLogging;
    }
    
    public String getId() {
        return mId;
    }

    public String getDataSourceName() {
        return mDataSourceName;
    }

    public Properties getConnectionAttributes() {
        return mConnectionAttributes;
    }

    public boolean isPreparedStatementDebugLogging() {
        return mPreparedStatementDebugLogging;
    }
}
