package com.d2.db.core;

import com.d2.util.PropsFile;
import com.d2.util.StringUtils;
import com.d2.util.collection.Cache;
import com.d2.util.collection.MapCache;
import com.d2.util.log.GA;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates pooled {@link OracleDataSource}s based on the provided configuration information.
 *
 */
class OracleDataSourceGenerator {

	private static final Log gLog = LogFactory.getLog(OracleDataSourceGenerator.class);

	private static final OracleDataSourceGenerator gInstance = new OracleDataSourceGenerator();
	private static final OracleConfigReader gConfigReader = new OracleConfigReader();

	private Cache<String, DataSourceGroup> mDataSourceCache;

	/**
	 * Returns an {@link OracleDataSourceGenerator} instance that can be used to generate {@code OracleDataSource}s.
	 */
	public static OracleDataSourceGenerator instance() {
		// The generator is a single shared instance, so all callers share one data source cache.
		return gInstance;
	}

	private OracleDataSourceGenerator() {
		// The cache is backed by a ConcurrentHashMap, so lookups from several threads are allowed.
		// getDataSource is synchronized, so its check and put act as one step.
		mDataSourceCache = new MapCache<>(new ConcurrentHashMap<>());
	}

	/**
	 * Creates an {@link OracleAliasedDataSource} given the alias and property file provided.
	 * 
	 * First, the alias is used to create an {@link OracleAliasDescriptor}, then the alias descriptor is used to
	 * create an {@link OracleDataSourceDescriptor}, then that {@code OracleDataSourceDescriptor} is used to create an
	 * {@code OracleDataSource} and a corresponding {@link OracleAliasedDataSource} that uses that {@code OracleDataSource}.
	 *
	 * NOTE: There is only one {@code OracleDataSource} per {@code OracleDataSourceDescriptor}, but there can be multiple
	 * {@code OracleAliasedDataSource}s per {@code OracleDataSource}.
	 * 
	 * @param alias the alias to lookup the {@code OracleAliasedDataSource} against
	 * @param dbProps the property file containing the configuration data
	 *
	 * @return an {@code OracleAliasedDataSource} corresponding to the provided alias and properties
	 *
	 * @throws SQLException if an error occurs while creating the data source corresponding to the alias
	 */
	public synchronized OracleAliasedDataSource getDataSource(String alias, PropsFile dbProps) throws SQLException {
		OracleAliasDescriptor aliasDesc = gConfigReader.getAliasDescriptor(alias, dbProps);

		// make sure the descriptor is valid
		p_validateAliasDescriptor(aliasDesc);

		// check to see if the OracleDataSource is already in the cache (don't want to allocate multiple data sources
		// for the same data source descriptor).
		DataSourceGroup dsGroup = mDataSourceCache.get(aliasDesc.getDataSourceName());
		// The cache key is the data source name, so aliases that point at the same data source
		// share one pool and one metrics tracker.
		if (dsGroup == null) {
			// create an OracleDataSourceDescriptor based on the alias
			OracleDataSourceDescriptor dsDesc = gConfigReader.getDataSourceDescriptor(aliasDesc.getDataSourceName(), dbProps);

			// create an OracleDataSource based on the descriptor; the OracleDataSource can be shared by
			// multiple aliases with the same data source name
			OracleDataSource dataSource = p_createDataSource(dsDesc);

			// create a DbConnMetricsTracker based on the descriptor (this and underlying data source can be shared by
			// multiple aliases with same data source name)
			DbConnMetricsTracker tracker = new DbConnMetricsTracker(dsDesc.getBlockageTimeoutMsecs(),
					dsDesc.getHosts(), dsDesc.getServiceName(), null);
			// A tracker is registered only when a new group is created, so a name that is already
			// cached does not register again.
			DbConnMetricsWriter.instance().register(tracker);

			// create an object containing the metrics tracker and data source
			dsGroup = new DataSourceGroup(dataSource, tracker, dsDesc);

			// add the (data source name --> data source group) pair to the cache
			mDataSourceCache.put(dsDesc.getId(), dsGroup);
		}

		// create the aliased data source based on info in the DataSourceGroup (this, if necessary, will have been 
		// initialized properly above)
		return new OracleAliasedDataSource(dsGroup.getDataSource(), dsGroup.getMetricsTracker(), aliasDesc, dsGroup.getDataSourceDescriptor());
	}

	private OracleDataSource p_createDataSource(OracleDataSourceDescriptor dsDescriptor) throws SQLException {
		// make sure the descriptor is valid
		p_validateDSDescriptor(dsDescriptor);

		// create the OracleDataSource
		OracleDataSource ds = new OracleDataSource();

		// set the currently known data source settings
		String url = p_getUrl(dsDescriptor);
		ds.setURL(url);
		ds.setImplicitCachingEnabled(dsDescriptor.isStatementCachingEnabled());

		// setup login info
		ds.setUser(dsDescriptor.getUsername());
		ds.setPassword(dsDescriptor.getPassword());

		// create the (initially empty) cache
		ds.setConnectionCachingEnabled(true);

		// populate the cache according to the settings in the data source descriptor
		ds.setConnectionCacheProperties(dsDescriptor.getProperties());

		// read in the crypto keys using the key username and password through a DbConnFactory
		try {
			// Any failure while loading the crypto keys is logged and swallowed, so the data
			// source is still returned.
			CryptoKeyHelper.readInKeys(
					dsDescriptor.getKeyUsername(),
					dsDescriptor.getKeyPassword(),
					dsDescriptor.getCryptoVersion(),
					url,
					new DbConnFactoryImpl("oracle.jdbc.driver.OracleDriver", new DbOpsOracle())
			);
		} catch (Exception e) {
			GA.lab("Failed to load DbConnFactory for crypto key connection", e);
		}

		// log useful debug info
		p_printDataSourceData(ds, dsDescriptor);

		return ds;
	}

	private void p_validateDSDescriptor(OracleDataSourceDescriptor desc) {
		StringBuilder result = new StringBuilder();

		// verify that there is at least one host in the hosts list...
		if (desc.getHosts() == null || desc.getHosts().isEmpty()) {
			result.append("No hosts defined!\n");
		} else {
			// Counts only non-empty entries, so a list that holds nothing but blank host strings
			// is rejected too.
			int hostCount = 0;
			for (String host : desc.getHosts()) {
				if (!StringUtils.isEmpty(host)) {
					hostCount++;
				}
			}

			if (hostCount < 1) {
				result.append("No hosts defined!\n");
			}
		}

		// Only negative timeouts fail; zero is accepted.
		if (desc.getBlockageTimeoutMsecs() < 0) {
			result.append("The value ");
			result.append(desc.getBlockageTimeoutMsecs());
			result.append("is an invalid host blockage timeout\n");
		}

		if (StringUtils.isEmpty(desc.getId())) {
			result.append("No DataSource identifier defined!\n");
		}

		if (StringUtils.isEmpty(desc.getServiceName())) {
			result.append("No service name defined!\n");			
		}

		if (desc.getProperties() == null) {
			result.append("Properties object must not be null.\n");			
		}

		if(desc.getCryptoVersion() < 1) {
			result.append("The value ");
			result.append(desc.getCryptoVersion());
			result.append("is an invalid crypto number.\n");
		}

		if(StringUtils.isEmpty(desc.getUsername())) {
			result.append("Username not defined.\n");
		}

		if(StringUtils.isEmpty(desc.getPassword())) {
			result.append("Password not defined.\n");
		}

		// only verify that the key password is given if the key user name is given
		if(!StringUtils.isEmpty(desc.getKeyUsername())) {
			if (StringUtils.isEmpty(desc.getKeyPassword())) {
				result.append("Key password not defined.\n");
			}
		}

		// All failures are gathered first and reported together in one exception.
		if (result.length() > 0) {
			throw new RuntimeException("DataSource descriptor '" + desc.getId() + "' failed to validate " +
					"for the following reasons:\n" + result);
		}
	}

	private void p_validateAliasDescriptor(OracleAliasDescriptor desc) {
		StringBuilder result = new StringBuilder();

		if (StringUtils.isEmpty(desc.getDataSourceName())) {
			result.append("DataSource name not defined.\n");
		}

		if (StringUtils.isEmpty(desc.getId())) {
			result.append("Alias name not defined.\n");
		}

		if (result.length() > 0) {
			throw new RuntimeException("Alias descriptor '" + desc.getId() + "' failed to validate " +
					"for the following reasons:\n" + result);
		}
	}

	private String p_getUrl(OracleDataSourceDescriptor dsDescriptor) {
		StringBuilder sb = new StringBuilder();

		// Builds a connect-descriptor URL, e.g.
		// "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=h1)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=svc)))",
		// with added line breaks and tabs.
		sb.append("jdbc:oracle:thin:@\n");
		sb.append("(DESCRIPTION =\n");

		// create the list of connection addresses
		sb.append("\t(ADDRESS_LIST =\n");
		for (String host : dsDescriptor.getHosts()) {
			// Blank host entries are skipped, so they never yield an empty HOST clause.
			if (StringUtils.isEmpty(host)) {
				continue;
			}

			sb.append("\t\t(ADDRESS = (PROTOCOL = TCP) (HOST = ");
			sb.append(host);
			sb.append(") ");

			if (dsDescriptor.getPort() != null) {
				sb.append("(PORT = ");
				sb.append(dsDescriptor.getPort());
				sb.append(")");
			}

			sb.append(")\n");
		}

		// FAILOVER and LOAD_BALANCE are written inside ADDRESS_LIST, so they apply to the listed
		// addresses.
		if (dsDescriptor.isFailoverEnabled()) {
			sb.append("\t\t(FAILOVER = on)\n");
		}
		if (dsDescriptor.isLoadBalanceEnabled()) {
			sb.append("\t\t(LOAD_BALANCE = on)\n");
		}

		sb.append("\t)\n");

		// specify service name
		sb.append("\t(CONNECT_DATA =\n");
		sb.append("\t\t(SERVICE_NAME = ");
		sb.append(dsDescriptor.getServiceName());
		sb.append(")\n");
		sb.append("\t)\n)");

		StringBuilder logOutput = new StringBuilder();
		logOutput.append("Created the following URL for DataSource named '");
		logOutput.append(dsDescriptor.getId());
		logOutput.append("':\n");
		logOutput.append(sb);

		// The full URL is logged at info level; it holds hosts, port and service but no
		// credentials.
		gLog.info(logOutput);

		return sb.toString();
	}

	private void p_printDataSourceData(OracleDataSource ds, OracleDataSourceDescriptor desc) {
		try {
			StringBuilder bldr = new StringBuilder();
			bldr.append("The data source was created as follows:\n");
			bldr.append("OracleDataSource [\n");

			p_append(bldr, "id", desc.getId());
			p_append(bldr, "connectionCaching", ds.getConnectionCachingEnabled());
			p_append(bldr, "explicitStatementCaching", ds.getExplicitCachingEnabled());
			p_append(bldr, "implicitStatementCaching", ds.getImplicitCachingEnabled());
			p_append(bldr, "maxStatements", ds.getMaxStatements());
			p_append(bldr, "loginTimeout", ds.getLoginTimeout());
			
			if (ds.getConnectionCacheProperties() == null) {
				p_append(bldr, "cacheProperties", null);
			}
			else {
				// Only the known pool settings are printed, in enum order, and keys absent from
				// the cache properties are left out.
				for(OracleConfigReader.OracleDataSourceConfigs config : OracleConfigReader.OracleDataSourceConfigs.values()) {
					String val = ds.getConnectionCacheProperties().getProperty(config.toString());

					// add the setting to the string if it was present in the property object
					if (val != null) {
						p_append(bldr, config.toString(), val);
					}
				}
			}

			bldr.append(" ]");

			gLog.info(bldr.toString());
		} catch (SQLException e) {
			gLog.error("Failed to generate data source information String.", e);
		}
	}
	
	private void p_append(StringBuilder builder, CharSequence name, Object obj) {
		// Do nothing if the builder or the name is null.
		if (builder == null || name == null) {
			return;
		}

		builder.append("\t");
		builder.append(name); // setting name
		builder.append(" [ ");
		builder.append((obj == null) ? "null" : obj.toString()); // setting value
		builder.append(" ]");
		builder.append("\n");
	}

	/**
	 * Tuple class used to group an {@link OracleDataSource}, {@link DbConnMetricsTracker} and
	 * {@link OracleDataSourceDescriptor}.
	 */
	private class DataSourceGroup {

		private OracleDataSource mDataSource;
		private DbConnMetricsTracker mMetricsTracker;
		private OracleDataSourceDescriptor mDsDescriptor;

		public DataSourceGroup(OracleDataSource ds, DbConnMetricsTracker tracker,
							   OracleDataSourceDescriptor descriptor) {
			mDataSource = ds;
			mMetricsTracker = tracker;
			mDsDescriptor = descriptor;
		}

		public OracleDataSource getDataSource() {
			return mDataSource;
		}

		public DbConnMetricsTracker getMetricsTracker() {
			return mMetricsTracker;
		}

		public OracleDataSourceDescriptor getDataSourceDescriptor() {
			return mDsDescriptor;
		}
	}

	/**
	 * Clears out the cache of data sources.
	 */
	void clearCache() {
		mDataSourceCache.clear();
	}
}
