package com.d2.db.core;

import com.d2.util.Props;
import com.d2.util.PropsFile;
import com.d2.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**

 * A factory for producing and caching {@link DbConnPool} instances.
 *
 * This singleton factory provides two different routines for accessing
 * connections/data sources.  One that requires the configuration for the
 * alias be in the <code>Props</code> object and another that allows a
 * a <code>PropsFile</code> to be passed in for the configuration lookup.
 *
 */
public class DbConnPoolFactory {

    private static final Log LOG = LogFactory.getLog(DbConnPoolFactory.class);

    private static DbConnPoolFactory gInstance = new DbConnPoolFactory();

    private Map<String, DbConnPool> mDbConnPoolCache;
    private Map<String, DataSource> mDataSourceCache;
    
    private Map<String, ConnPoolConfigurationInfo> mPoolConfigCache;

    private OracleDataSourceGenerator mOracleGenerator;

    private DbConnPoolFactory() {
        mDbConnPoolCache = new ConcurrentHashMap<String, DbConnPool>();
        mDataSourceCache = new ConcurrentHashMap<String, DataSource>();
        mPoolConfigCache = new ConcurrentHashMap<String, ConnPoolConfigurationInfo>();
        mOracleGenerator = OracleDataSourceGenerator.instance();
    }

    public static DbConnPoolFactory instance() {
        return gInstance;
    }

    /**
     * Synchronized so two callers asking for a new alias build only one pool; once cached, the
     * alias always maps to that pool.
     */
    public synchronized DbConnPool getConnPool(String alias) {
        DbConnPool pool = mDbConnPoolCache.get(alias);
        if (pool == null) {
            pool = p_buildDbConnPool(null, alias);
            mDbConnPoolCache.put(alias, pool);
        }
        return pool;
    }

    public synchronized DbConnPool getConnPool(PropsFile componentProperties, String alias) {
        // Cache key is the alias alone, so a pool built with one PropsFile is returned for later
        // calls with a different PropsFile or none.
        DbConnPool pool = mDbConnPoolCache.get(alias);
        if (pool == null) {
            pool = p_buildDbConnPool(componentProperties, alias);
            mDbConnPoolCache.put(alias, pool);
        }
        return pool;
    }

    public synchronized DataSource getDataSource(String alias) {
        DataSource dataSource = mDataSourceCache.get(alias);
        if (dataSource == null) {
            dataSource = p_buildDataSource(alias);
            // Null is not cached, so a later call tries the build again.
            if (dataSource != null) {
                mDataSourceCache.put(alias, dataSource);
            }
        }
        return dataSource;
    }
    
    /**
     * Obtains a connection from the data source that has been configured using the alias.
     *
     * The purpose of this method is to simplify calling code. It allows calling code to get
     * a connection directly if that's all they need rather than having to get the pool and then
     * getting the connection.  That's a couple of extra lines that sometimes just isn't needed.
     *
     * Note that it's a close call whether your really want to use this method or not. If and impl
     * of DbConnPool has already been created, it would be faster to use getConnPool(). If a DataSource
     * has already been created, it would be faster to use data source and get the connection from it.
     * If it's neither and extra line or two to avoid all the extra code in creating the various
     * different objects.
     *
     * Note: If you had to use a different DbConnPool impl for other SQL, you have to be careful that
     * you close a connection from this method using the appropriate DbConnPool. Failure to do so
     * will likely lead to problems.
     * 
     * @param alias
     * @return connection from the data source that matched the alias.
     */
    public Connection getConnection(String alias) throws SQLException {
        DataSource dataSource = getDataSource(alias);
        if (dataSource != null) {
            return dataSource.getConnection();
        } else {
            // Returns null when no DataSource could be built; note p_buildDataSource throws rather
            // than returning null for unsupported or failing types.
            return null;                  //if null, don't throw an exception
        }
    }

    public ConnPoolConfigurationInfo getPoolConfigInfo(String alias) {
        return mPoolConfigCache.get(alias);
    }

    private DbConnPool p_buildDbConnPool(PropsFile componentProperties, String alias) {

        DbConnPool pool = null;

        PropsFile dbProps = null;

        // Pool type is read from the component's DB properties, while p_buildDataSource reads the
        // default ones; the two can disagree for the same alias.
        dbProps = Props.instance().getDbProps(componentProperties);
        DataPoolImplementationType dbPoolType = p_getConnPoolImplementationType(alias, dbProps);

        switch (dbPoolType) {
            case legacy:
                DbConnConfigFile dbConfig = new DbConnConfigFile(dbProps, alias);
                pool = new DbConnPoolImpl(dbConfig, null);
                // Only the legacy path records its config here; the datasource path records it
                // inside p_buildDataSource.
                mPoolConfigCache.put(alias, dbConfig);
                break;

            case datasource:
                // Goes through the cache, so a pool and a direct getConnection caller share one
                // DataSource per alias.
                DataSource dataSource = getDataSource(alias);
                pool = new DbConnPoolDataSourceImpl(dataSource);
                break;
            default:
                //Should never go here
                break;
        }

        // Reached only if a new enum constant is added without a case above.
        if (pool == null) {
            throw new RuntimeException("Unknown issue creating DbConnPool for '" + alias + "'.");
        }

        return pool;
    }

    private DataPoolImplementationType p_getConnPoolImplementationType(String alias, PropsFile dbProps) {
        // The value must match an enum name exactly, including case, e.g. "datasource"; a missing
        // or empty value means legacy.
        String dpPoolTypeStr = dbProps.get(alias + ".DBCONNPOOLIMPL");
        if (StringUtils.isEmpty(dpPoolTypeStr)) {
            LOG.info("No DBCONNPOOLIMPL property found for alias '" + alias + "'.  Defaulting to legacy implementation.");
            return DataPoolImplementationType.legacy;
        }

        try {
            // Any unknown name fails the whole build instead of falling back to legacy.
            return DataPoolImplementationType.valueOf(dpPoolTypeStr);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Configuration for alias '" + alias + "' specifies and unknown DbConnPool implementation: " + dpPoolTypeStr);
        }

    }

    private DataSource p_buildDataSource(String alias) {

        PropsFile dbProps = Props.instance().getDbProps();
        DataSourceType dsType = p_getDataSourceType(alias, dbProps);

        DataSource dataSource = null;
        try {
            switch (dsType) {
                case oracle:
                    OracleAliasedDataSource oracleDS = mOracleGenerator.getDataSource(alias, dbProps);
                    // Store the descriptor so getPoolConfigInfo works for datasource-backed
                    // aliases too.
                    mPoolConfigCache.put(alias, oracleDS.getDataSourceDescriptor());
                    dataSource = oracleDS;
                    break;
                case mysql:
                    //TODO: implement other data types
                    throw new RuntimeException("Error creating DataSource for alias '" + alias + "': Configuration not currently supported for data source type '" + dsType + "'");
                case sqlserver:
                    //TODO: implement other data types
                    throw new RuntimeException("Error creating DataSource for alias '" + alias + "': Configuration not currently supported for data source type '" + dsType + "'");
                default:
                    throw new RuntimeException("Error creating DataSource for alias '" + alias + "': Configuration not currently supported for data source type '" + dsType + "'");

            }
        } catch (SQLException e) {
            throw new RuntimeException("SQLException encountered while creating DataSource for alias '" + alias + "'", e);
        }

        return dataSource;
    }

    private DataSourceType p_getDataSourceType(String alias, PropsFile dbProps) {
        // Missing or empty means oracle; any other value must be an exact enum name, and only
        // oracle is built.
        String dsTypeStr = dbProps.get(alias + ".DATASOURCETYPE");

        if (StringUtils.isEmpty(dsTypeStr)) {
            LOG.info("No implementation property found in configuration for alias '" + alias + "'");
            //If no property specified, we assume oracle and fail if we can't build it.
            return DataSourceType.oracle;
        }

        try {
            return DataSourceType.valueOf(dsTypeStr);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Configuration for alias '" + alias + "' specifies and unknown implementation: " + dsTypeStr);
        }

    }

    private enum DataSourceType { oracle, mysql, sqlserver }

    private enum DataPoolImplementationType {legacy, datasource}

    /**
     * Package-private; afterwards the next request rebuilds pools and DataSources, but pools
     * already handed out keep running and are not closed.
     */
    synchronized void clearCache() {
        LOG.warn("Clearing DbConnPool and DataSource caches!");
        mDataSourceCache.clear();
        mPoolConfigCache.clear();
        mDbConnPoolCache.clear();
    }

}
