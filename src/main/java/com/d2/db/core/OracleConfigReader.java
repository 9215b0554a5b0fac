package com.d2.db.core;

import com.d2.crypto.PasswdUtil;
import com.d2.util.PropsFile;
import com.d2.util.StringUtils;

import java.util.List;
import java.util.Properties;

/**
 * Class for reading Oracle configuration from a properties file.
 *
 */
public class OracleConfigReader {
	// default host blockage timeout - 3 seconds
	static final int BLOCKAGE_TIMEOUT_DEFAULT = 3;

	/**
	 * Creates an OracleDataSourceDescriptor from configuration values in the provided property file.
	 *
	 * @param dataSourceName the name of the desired dataSourceDescriptor to create. This is used to namespace key
	 *                       lookups in the property file
	 * @param dbProps the property file containing the configuration information
	 * @return  an OracleDataSourceDescriptor from configuration values in the provided property file
	 */
	public OracleDataSourceDescriptor getDataSourceDescriptor(String dataSourceName, PropsFile dbProps) {
		// Keys are namespaced by the data source name, e.g. "orders" and "DBHOST" give
		// "orders.DBHOST"; a null or blank name uses the bare key.
		List<String> hosts = dbProps.getList(p_getKeyName(dataSourceName, "DBHOST"));
		// -1 marks a missing port and becomes null, so the generated URL then leaves out the PORT
		// clause.
		int portNum = dbProps.getInt(p_getKeyName(dataSourceName, "DBPORT"), -1);
		Integer port = (portNum == -1) ? null : portNum;

		String service = dbProps.get(p_getKeyName(dataSourceName,"DBSERVICE"));
		// DBSERVICE wins when it is set; DBSID is read only when DBSERVICE is empty.
		if (StringUtils.isEmpty(service)) {
			service = dbProps.get(p_getKeyName(dataSourceName,"DBSID"));
		}

		boolean failover = dbProps.getBoolean(p_getKeyName(dataSourceName, "DBFAILOVER"), false);
		boolean loadbalance = dbProps.getBoolean(p_getKeyName(dataSourceName, "DBLOADBALANCE"), false);
		boolean statementCache = dbProps.getBoolean(p_getKeyName(dataSourceName, "STATMENT_CACHE"),true);
		String uname = dbProps.get(p_getKeyName(dataSourceName,"DBUSERNAME"));
	    String pwd = dbProps.get(p_getKeyName(dataSourceName,"DBPASSWORD"));
		String keyUname = dbProps.get(p_getKeyName(dataSourceName, "KEYUSERNAME"));
		String keyPwd = dbProps.get(p_getKeyName(dataSourceName, "KEYPASSWORD"));
		String obfuscate = dbProps.get(p_getKeyName(dataSourceName,"OBFUSCATE"));

		// decrypt the passwords when the OBFUSCATE property is set
		if (!StringUtils.isEmpty(obfuscate)) {
			pwd = PasswdUtil.decrypt(pwd, obfuscate);
			// only decrypt the key password when needed
			if(keyPwd != null) {
				// The key password is optional, so it is decrypted only when it is present.
				keyPwd = PasswdUtil.decrypt(keyPwd, obfuscate);
			}
		}

		// When CRYPTOVERSION is absent, version 2 is used; values below 1 are rejected during
		// validation.
		int cryptoVersion = dbProps.getInt(p_getKeyName(dataSourceName, "CRYPTOVERSION"), 2);

		// The setting is in seconds and is stored in milliseconds, so the default of 3 gives 3000.
		int blockageTimeoutMSecs =
				(dbProps.getInt(p_getKeyName(dataSourceName, "BLOCKAGE_TIMEOUT_SECS"), BLOCKAGE_TIMEOUT_DEFAULT) * 1000);

		// loop through the possible OracleDataSourceConfigs to retrieve all configuration information
		Properties props = new Properties();
		for (OracleDataSourceConfigs config : OracleDataSourceConfigs.values()) {
			// The property name comes from toString(), which for this enum is the constant name,
			// e.g. "MaxLimit".
			String value = dbProps.get(p_getKeyName(dataSourceName, config.toString()));
			// if it wasn't found and the OracleDataSourceConfig has an alternate name then check for it
			if (StringUtils.isEmpty(value) && (config.getAlternateName() != null)) {
				// The alternate name is read only when the primary key is empty, e.g.
				// "orders.MAXCONNS" for MaxLimit.
				value = dbProps.get(p_getKeyName(dataSourceName, config.getAlternateName()));
			}

			// if the retrieved value isn't empty then add it
			if (!StringUtils.isEmpty(value)) {
				props.setProperty(config.toString(), value);
			}
			// else if the OracleDataSourceConfig has a default value then use and add it
			else if (config.hasDefault()) {
				// Because MaxLimit always has a default, the descriptor can always parse a max
				// pool size from props.
				props.setProperty(config.toString(), config.getDefault());			
			}
		}

		return new OracleDataSourceDescriptor(dataSourceName, hosts, port, service, failover, loadbalance,
                                              statementCache, blockageTimeoutMSecs, props, uname, pwd, keyUname,
                                              keyPwd, cryptoVersion);
	}

    /**
     * Creates an OracleAliasDescriptor from configuration information in the provided property file.
	 *
     * @param alias the name of the desired OracleAliasDescriptor to create. This is used to namespace key
     *              lookups in the property file
     * @param dbProps the property file to use for configuration information
     * @return an OracleAliasDescriptor from configuration information in the provided property file
     */
	public OracleAliasDescriptor getAliasDescriptor(String alias, PropsFile dbProps) {
		// If no DATASOURCE key is set, the alias names its own data source.
		String dataSource = dbProps.get(p_getKeyName(alias, "DATASOURCE"), alias);
		boolean stLogging = dbProps.getBoolean(p_getKeyName(alias, "PREPARED_STMNT_DEBUG_LOGGING"), false);

		// loop through the possible OracleConnectionConfigs to retrieve all configuration information
		Properties props = new Properties();
		for (OracleConnectionConfigs config : OracleConnectionConfigs.values()) {
			// Only values that are set are copied; unlike the pool settings, these have no
			// defaults.
			String value = dbProps.get(p_getKeyName(alias, config.toString()));

			if (!StringUtils.isEmpty(value)) {
				props.setProperty(config.toString(), value);
			}
		}

		return new OracleAliasDescriptor(alias, dataSource, props, stLogging);
	}


	/**
	 * A null or whitespace-only prefix returns the key unchanged, with no leading dot.
	 */
	private String p_getKeyName(String prefix, String key) {
		if (prefix == null || prefix.trim().length() == 0) {
			return key;
		}

		StringBuilder builder = new StringBuilder(prefix);
		builder.append(".");
		builder.append(key);
		return builder.toString();
	}

    /**
     * Default configuration values for Oracle Connection pools
	 */
	enum OracleDataSourceConfigs {
		/**
		 * Lists the pool settings that getDataSourceDescriptor reads; each one whose constructor
		 * argument is non-null is always written to the pool properties.
		 */
		MinLimit("0"),
	    /** 
	     * The maximum limit for the number of connections in the cache. This value must be greater than or
	     * equal to the property MinLimit.
	     */
	    MaxLimit("5", "MAXCONNS"),
	    /** 
	     * The number of physical connections to establish when the cache is first created.
	     */
	    InitialLimit("0"),
	    /** 
	     * The maximum time, in seconds, that a logical connection can remain open.
	     */
	    TimeToLiveTimeout("0"),
	    /** 
	     * The maximum time, in seconds, that an available connection can remain idle before it is closed.
	     */
	    InactivityTimeout("0"),
	    AbandonedConnectionTimeout("0"),
	    /** 
	     * The maximum number of Statements to be cached in the physical connection.
	     */
	    MaxStatementsLimit("50"),
	    /** 
	     * The maximum time, in seconds, to wait for a connection to become available when the cache size has reached
	     * its maximum limit and there are no available connections.
	     */
	    ConnectionWaitTimeout("0"),
	    /** 
	     * The lower threshold limit of the cache; has no default value.
	     */
	    LowerThresholdLimit(null),
	    ValidateConnection("false"),
	    ClosestConnectionMatch("false");

		private String mDefault;
		private String mAlternateName;

		/**
		 * Constructs an {@code OracleDataSourceConfigs} with no default value.
		 */
		OracleDataSourceConfigs() {
			this.mDefault = null;
		}

		/**
		 * Constructs an {@code OracleDataSourceConfigs} with default value.
		 * 
		 * @param def the default value.
		 */
		OracleDataSourceConfigs(String def) {
			this.mDefault = def;
		}

		/**
		 * Constructs an {@code OracleDataSourceConfigs} with default value.
		 *
		 * @param def the default value.
		 * @param alternateName alternative name of OracleDataSourceConfigs
		 */
		OracleDataSourceConfigs(String def, String alternateName) {
			this.mDefault = def;
			this.mAlternateName = alternateName;
		}

		/**
		 * Tests if this {@code Config} has a default.
		 * 
		 * @return {@code true} if it has a default, {@code false} otherwise.
		 */
		public boolean hasDefault() {
			return (this.mDefault != null);
		}

		/**
		 * Gets the default.
		 * 
		 * @return the default, as a string.
		 */
		public String getDefault() {
			return this.mDefault;
		}

		/**
		 * Gets the alternate name.
		 *
		 * @return the alternate name, as a string.
		 */
		public String getAlternateName() {
			return mAlternateName;
		}
	}

    enum OracleConnectionConfigs {
		accumulateBatchResult,
		database,
		defaultBatchValue,
		defaultExecuteBatch,
		defaultNchar,
		defaultRowPrefetch,
		disableDefineColumnType,
	    fixedString,
		/**
		 * These constants are read and stored under the qualified name
		 * "oracle.jdbc.J2EE13Compliant", not their constant name.
		 */
		J2EE13Compliant("oracle.jdbc.J2EE13Compliant"),
	    processEscapes,
		useFetchSizeWithLongColumn,
		FreeMemoryOnEnterImplicitCache("oracle.jdbc.FreeMemoryOnEnterImplicitCache");

		private String mName;

		OracleConnectionConfigs() {
			mName = null;
		}

		OracleConnectionConfigs(String name) {
			this.mName = name;
		}

		@Override
		public String toString() {
			// Constants without an explicit name fall back to their enum constant name.
			return (this.mName == null) ? this.name() : this.mName;
		}
	}
}
