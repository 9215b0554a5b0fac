package com.d2.db.core;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Class that defines all available properties for an Oracle ConnectionPoolDataSource.
 *
 */
class OracleDataSourceDescriptor implements ConnPoolConfigurationInfo {
    private String mId;
    private List<String> mHosts;
    private Integer mPort;
    private String mServiceName;
    private boolean mFailover;
    private boolean mLoadBalance;
    private boolean mStatementCaching;
	private int mBlockageTimeoutMsecs;
    private Properties mProperties;
    private String mUsername;
    private String mPassword;
    private String mKeyUsername;
    private String mKeyPassword;
    private int mCryptoVersion;
    private int mMaxPoolSize;

    /**
     * Constructs a default OracleDataSourceDescriptor with all required and optional input parameters.
     *
     * @param id  the unique id of the DataSource
     * @param hosts the hosts used for establishing connection pooling
     * @param port the port used for connecting to the host.  Optional
     * @param serviceName the service/db name to connect to
     * @param failover {@code true} if failover is enabled, {@code false} otherwise.
     * @param loadbalance {@code true} if loadbalancing is enabled, {@code false}  otherwise
     * @param statementCaching {@code true} if statement caching is enabled, {@code false}  otherwise
     * @param blockageTimeoutMsecs the amount of time to wait before connecting to a host that had previously failed to connect
     * @param props  the Properties bag containing specific Oracle pool settings
     * @param userName the username for establishing a connection
     * @param password the password for establishing a connection
     * @param keyUsername the key username
     * @param keyPassword the key password
     * @param cryptoVersion the key password crypto version
     */
    OracleDataSourceDescriptor(String id, List<String> hosts, Integer port, String serviceName,
                               boolean failover, boolean loadbalance, boolean statementCaching,
                               int blockageTimeoutMsecs, Properties props, String userName,
                               String password, String keyUsername, String keyPassword,
                               int cryptoVersion) {
        mId = id;
        // make the hosts list immutable
        mHosts = Collections.unmodifiableList(hosts);
        mPort = port;
        mServiceName = serviceName;
        mFailover = failover;
        mLoadBalance = loadbalance;
        mStatementCaching = statementCaching;
        mBlockageTimeoutMsecs = blockageTimeoutMsecs;
        // The same Properties object is kept; getProperties hands out a view backed by it.
        mProperties = props;
        mUsername = userName;
        mPassword = password;
        mKeyUsername = keyUsername;
        mKeyPassword = keyPassword;
        mCryptoVersion = cryptoVersion;

        // extract the maxPoolSize from the properties
        String maxLimitStr = OracleConfigReader.OracleDataSourceConfigs.MaxLimit.toString();
        // MaxLimit always gets a value from OracleConfigReader, so this lookup finds either the
        // configured value or "5".
        String maxPoolSizeStr = mProperties.getProperty(maxLimitStr);
        // A non-numeric MaxLimit or MAXCONNS value throws NumberFormatException here, so
        // construction fails.
        mMaxPoolSize = Integer.parseInt(maxPoolSizeStr);
    }

    /**
     * Returns the unique identification label of the DataSource
     *
     * @return the unique identification label of the DataSource
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns the port used for connecting to the host
     *
     * @return returns the port used for connecting to the host
     */
    public Integer getPort() {
        return mPort;
    }

    /**
     * Returns the hosts used for establishing connection pooling
     *
     * @return the hosts used for establishing connection pooling
     */
    public List<String> getHosts() {
        return mHosts;
    }

    /**
     * Returns the service/db name used for connecting to the database.
     *
     * @return the service/db name used for connecting to the database
     */
    public String getServiceName() {
        return mServiceName;
    }

    /**
     * Returns {@code true} if failover is enabled, {@code false}  otherwise
     *
     * @return {@code true} if failover is enabled, {@code false}  otherwise
     */
    public boolean isFailoverEnabled() {
        return mFailover;
    }

    /**
     * Returns {@code true} if loadbalancing is enabled, {@code false}  otherwise.
     *
     * @return {@code true} if loadbalancing is enabled, {@code false}  otherwise
     */
    public boolean isLoadBalanceEnabled() {
        return mLoadBalance;
    }

    /**
     * Returns {@code true} if statement caching is enabled, {@code false}  otherwise.
     *
     * @return {@code true} if statement caching is enabled, {@code false}  otherwise
     */
    public  boolean isStatementCachingEnabled() {
        return mStatementCaching;
    }

	/**
	 *Returns the amount of time to wait before connecting to a failed host.
	 *
	 * @return the the amount of time to wait before connecting to a failed host.
	 */
	public int getBlockageTimeoutMsecs() {
		return mBlockageTimeoutMsecs;
	}

    /**
     * Returns a copy of the Properties bag containing the data source settings for this Oracle DataSource
     *
     * @return a copy of the Properties bag containing the data source settings for this Oracle DataSource
     */
    public Properties getProperties() {
        // The returned object uses the stored properties as its defaults rather than copying them:
        // getProperty still finds every setting, but keySet and size see none. A change to the
        // stored object shows through this view.
        return new Properties(mProperties);
    }

    /**
	 * Returns the username for establishing a connection
	 * 
	 * @return the username for establishing a connection
	 */
	public String getUsername() {
		return mUsername;
	}

    /**
     * Return the password for establishing a connection
     *
     * @return the password for establishing a connection
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Returns the key username
     *
     * @return the key username
     */
    public String getKeyUsername() {
        return mKeyUsername;
    }

    /**
     * Returns the key password
     *
     * @return the key password
     */
    public String getKeyPassword() {
        return mKeyPassword;
    }

    /**
     * Returns the key password crypto version
     *
     * @return the key password crypto version
     */
    public int getCryptoVersion() {
        return mCryptoVersion;
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public int getMaxPoolSize() {
        return mMaxPoolSize;
    }
}
