package com.d2.db.core;

import com.d2.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DbConnConfig
 *
 * DB connection information
 *
 */
public class DbConnConfig implements ConnPoolConfigurationInfo {
    private static final Log LOG = LogFactory.getLog(DbConnConfig.class);

    public static class HostInfo {
        private String m_hostname;
        /**
         * UNSET_PORT is null; isPortSet compares by reference, which works only because the marker
         * is null.
         */
        private String m_port = UNSET_PORT;

        public HostInfo(String hostname, String port) {
            m_hostname = hostname;
            m_port = port;
        }

        public String getHostname() {
            return m_hostname;
        }

        public boolean isPortSet() {
            // An empty port after "host:" counts as set and yields an empty port in the URL.
            return m_port != UNSET_PORT;
        }

        public String getPort() {
            return m_port;
        }

        public String toString() {
            return m_hostname + ":" + m_port;
        }
    }

    /**
     * mysql connect url
     */
    private static final String URL_MYSQL = "jdbc:mysql:";

    /**
     * sqlserver connect url
     */
    private static final String URL_SQLSERVER = "jdbc:sqlserver:";
    
    /**
     * health check read timeout
     */
    private static final String TIMEOUT = "30000";

    /** special port value to indicate it is not set for specified hosts
     *  (use general port which is a property of this DbConnConfig instance) */
    private static final String UNSET_PORT = null;

    private boolean mObfuscated = false;
    private int     mMaxConns = 5;
    private int     mCryptoVersion = 2;
    private String  mUsername = "";
    private String  mPassword = "";
    private String  mKeyUsername = "";
    private String  mKeyPassword = "";
    private List<HostInfo> mHosts = new ArrayList<HostInfo>();
    private String mPort = "";
    private String  mDriverName = "";
    private String  mUrl = "";
    private String  mName = null;
    private String  mSDU = null;
    private String  mTDU = null;
    private boolean mUseTxLogging = false;
    private boolean mUseJDBCLogging = false;
    private int     mJDBCLogLevel = 1;
    private int     mStatementRecycleCount = -1;
    private int     mStatementCacheSize = -1;
    private HostInfo mPrimary;
    private HostInfo mSecondary;
    private boolean mHealthCheckEnabled = false;
    private boolean mInFailOverMode = false;
    private int mBlockageTimeoutMsecs = 0;
    private String mId = "UNKNOWN";

    /**
     * ctor
     *
     */
    public DbConnConfig()
    {
    }

    public void setMaxConns(int maxConns)
    {
        mMaxConns = maxConns;
    }

    public void setLogin(String username, String password, boolean obfuscated)
    {
        mObfuscated = obfuscated;
        mUsername = username;
        mPassword = password;
    }

    public void setKeyLogin(String userName, String password)
    {
        mKeyUsername = userName;
        mKeyPassword = password;
    }

    public void setCryptoVersion(int cryptoVersion)
    {
        mCryptoVersion = cryptoVersion;
    }

    public void setDriverName(String driver)
    {
        mDriverName = driver;
    }

    /**
     * set host.
     * A whitespace-separated list of host[:port] entries; the first is
     * the primary host, the last one the secondary.
     *
     */
    public void setHost( String host )
    {
        mHosts = new ArrayList<HostInfo>();
        // Only the first token becomes primary and only the last becomes secondary; middle entries
        // stay in mHosts but never reach the URL. An earlier secondary is dropped, so a single host
        // has none; an empty string keeps the earlier primary.
        mSecondary = null;
        p_addHostString(host);
    }

    private void p_addHostString(String str) {
        if (str == null) {
            throw new IllegalArgumentException("Can't use a null host string!");
        }

        boolean first = true;
        HostInfo hostInfo;
        StringTokenizer stk = new StringTokenizer(str);
        while (stk.hasMoreTokens()) {
            String token = stk.nextToken();
            hostInfo = p_parseHost(token);
            if (first) {
                mPrimary = hostInfo;
            }
            else {
                mSecondary = hostInfo;
            }
            mHosts.add(hostInfo);
            first = false;
        }
    }

    private HostInfo p_parseHost(String host) {
        String hostname = host;
        String port = UNSET_PORT;

        // Only the first colon splits, so "db1:1521" gives host "db1" and port "1521"; a host with
        // no colon uses the general mPort.
        int idx = host.indexOf( ":" );
        if (idx != -1) {
            hostname = host.substring(0, idx);
            port = host.substring( idx+1 );
        }

        return new HostInfo(hostname, port);
    }

    public void setPort( String port )
    {
        mPort = port;
    }

    public void setUrl( String url )
    {
        mUrl = url;
    }

    public void setName(String str)
    {
        mName = str;
    }

    public void setSid(String str)
    {
        mName = str;
    }

    public void setSDU(String str)
    {
        mSDU = str;
    }

    public void setTDU(String str)
    {
        mTDU = str;
    }

    public void setTxLogging(boolean b)
    {
        mUseTxLogging = b;
    }

    public int getMaxConns()
    {
        return mMaxConns;
    }

    public int getMaxPoolSize()
    {
        return getMaxConns();
    }

    public String getUsername()
    {
        return mUsername;
    }

    public String getPassword()
    {
        return mPassword;
    }

    public String getKeyUsername()
    {
        return mKeyUsername;
    }

    public int getCryptoVersion()
    {
        return mCryptoVersion;
    }

    public String getKeyPassword()
    {
        return mKeyPassword;
    }

    public String getDriverName()
    {
        return mDriverName;
    }

    public List<HostInfo> getHosts()
    {
        return mHosts;
    }

    public String getPort() {
        return mPort;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public String getName()
    {
        return mName;
    }

    public String getSid()
    {
        return mName;
    }

    public boolean useTxLogging()
    {
        return mUseTxLogging;
    }

    public int getJDBCLogLevel()
    {
        return mJDBCLogLevel;
    }

    public void setJDBCLogLevel(int quantity)
    {
        mJDBCLogLevel = quantity;
    }

    public boolean useJDBCLogging()
    {
        return mUseJDBCLogging;
    }

    public void setJDBCLogging(boolean trueOrFalse)
    {
        mUseJDBCLogging = trueOrFalse;
    }

    public int getStatementRecycleCount()
    {
        return mStatementRecycleCount;
    }

    public void setStatementRecycleCount(int count)
    {
        mStatementRecycleCount = count;
    }

    /**
     * get the url string
     *
     * @return the url string, never null
     */
    public String getDatabase() {
        ArrayList<HostInfo> list = new ArrayList<HostInfo>();
        if (isInFailOverMode()) {
            if (mSecondary != null) {
                list.add(mSecondary);
            }
            // In failover mode the secondary is listed first so drivers try it before the primary.
            // mPrimary is null if no host was set.
            list.add(mPrimary);
        }
        else {
            list.add(mPrimary);
            if (mSecondary != null) {
                list.add(mSecondary);
            }
        }

        return p_getDatabase(list);
    }

    /**
     * returns true if a secondary host is defined
     * @return true if a secondary host is defined
     */
    boolean hasSecondary() {
        return mSecondary != null;
    }

    /**
     * get the url string for the currently active host only
     * (the secondary in failover mode, otherwise the primary).
     * This is useful for doing health checks on a particular instance.
     *
     * @return the url string, never null
     */
    private String p_getDatabaseOne() {
        ArrayList<HostInfo> list = new ArrayList<HostInfo>();
        // In failover mode with no secondary this adds null, which the Oracle and SQL Server
        // builders would dereference.
        list.add(mInFailOverMode ? mSecondary : mPrimary);
        return p_getDatabase(list);
    }

    /**
     * are we in failover mode?
     * @return true if in failover mode.
     */
    boolean isInFailOverMode() {
        return mInFailOverMode;
    }

    void setInFailOverMode(boolean mode) {
        mInFailOverMode = mode;
    }

    /**
     * util method to produce database string.
     *
     * @param hostList the host list.
     * @return the JDBC URL
     */
    private String p_getDatabase(final List<HostInfo> hostList) {
        if (p_isMySQL()) {
            return p_getDatabaseMySQL(hostList);
        }
        else if (p_isSQLSERVER()){
            return p_getDatabaseSQLSERVER(hostList);
        }
        else {
            return p_getDatabaseOracle(hostList);
        }
    }

    /**
     * returns true if this connection defines mysql.
     * @return true if this has a mysql connect url
     */
    protected boolean p_isMySQL() {
        // Checked before SQL Server; any url matching neither is treated as Oracle.
        return mUrl != null && mUrl.trim().toLowerCase().startsWith(URL_MYSQL);
    }

    /**
     * returns true if this connection defines SQL Servser.
     * @return true if this has a SQL Server connect url
     */
    protected boolean p_isSQLSERVER() {
        return mUrl != null && mUrl.trim().toLowerCase().startsWith(URL_SQLSERVER);
    }

    /**
     * get sql server database string.
     *
     * @param hostList list of host
     * @return the sql server database string
     */
    private String p_getDatabaseSQLSERVER(final List<HostInfo> hostList) {
        StringBuffer sb = new StringBuffer(mUrl);

        Iterator<HostInfo> itr = hostList.iterator();
        while (itr.hasNext()) {
            HostInfo hostInfo = itr.next();
            String hostname = hostInfo.getHostname();
            // The first host makes "url h1:p;DatabaseName=n"; a further host is the failover
            // partner, which the driver takes by name only.
            if (sb.length() > mUrl.length()) {
                sb.append(";failoverPartner=").append(hostname);
                continue;
            }
            String portStr = (hostInfo.isPortSet()) ? hostInfo.getPort() : mPort;
            sb.append(hostname).append(':').append(portStr);
            sb.append(";");
            sb.append("DatabaseName=");
            sb.append(this.mName);
        }
        
        String dbNew = sb.toString();
        LOG.info("DB connection string = '" + dbNew + "'");
        return dbNew;
    }

    /**
     * get mysql database string.
     * If the url names no host, the host list is written into it;
     * the database name is added if the url has none.
     *
     * @param hostList list of host
     * @return the mysql database string
     */
    private String p_getDatabaseMySQL(final List<HostInfo> hostList) {
        // The url must match fully: host part with word chars, ':', '.', ',' and '-', a database
        // of word chars, and a query of word chars, '&' and '='. Anything else, such as '%' in a
        // query value, fails.
        Pattern p = Pattern.compile("^jdbc:mysql:(//[\\w:.,-]*)?(/\\w*)?(\\?[\\w&=]*)?");
        Matcher m = p.matcher(mUrl);
        if( !m.matches() ) {
            throw new IllegalArgumentException( "JDBC URL is malformed: " + mUrl );
        }
        // 1: host, 2: database, 3:query
        String host = m.group(1);
        String dbStr = m.group(2);
        String query = m.group(3);

        StringBuffer sb = new StringBuffer("jdbc:mysql:");
        if( host != null ) {
            sb.append( host );
        }
        else {
            sb.append("//");
            Iterator<HostInfo> itr = hostList.iterator();
            while (itr.hasNext()) {
                HostInfo hostInfo = itr.next();
                // Null entries are skipped, but a comma is written only when followed by another
                // entry, so a trailing null can leave a trailing comma.
                if (hostInfo != null) {
                    String hostname = hostInfo.getHostname();
                    String portStr = (hostInfo.isPortSet()) ? hostInfo.getPort() : mPort;
                    sb.append(hostname).append(':').append(portStr);
                    if (itr.hasNext()) {
                        sb.append(',');
                    }
                }
            }
        }

        if (dbStr != null) {
            sb.append( dbStr );
        }
        else if (!StringUtils.isEmpty(mName)) {
            sb.append('/');
            sb.append(mName);
        }
        if (query != null) {
            sb.append( query );
        }

        String dbNew = sb.toString();
        LOG.info("DB connection string = '" + dbNew + "'");

        return dbNew;
    }

    /**
     * get oracle database string
     *
     * @param hostList list of host
     * @return the oracle database string
     */
    private String p_getDatabaseOracle(final List<HostInfo> hostList) {
        // mUrl comes before the description block, which the final ")" closes.
        StringBuffer sb = new StringBuffer(mUrl);
        sb.append("(description= (address_list = ");

        Iterator<HostInfo> itr = hostList.iterator();
        while (itr.hasNext()) {
            HostInfo hostInfo = itr.next();
            String port = (hostInfo.isPortSet()) ? hostInfo.getPort() : mPort;
            sb.append("(Address = (Protocol=tcp)");
            sb.append("(HOST=" + hostInfo.getHostname() + ") (PORT = " + port + ") ) ");
        }
        sb.append(")");
        // SDU and TDU are written only when both are set; one alone is dropped.
        if (mSDU != null && mTDU != null) {
            sb.append("(SDU = " + mSDU + ") ");
            sb.append("(TDU = " + mTDU + ") ");
        }
        sb.append(" (CONNECT_DATA = (SERVICE_NAME = " + mName + ")))");

        String dbNew = sb.toString();

        LOG.info("DB connection string = '" + dbNew + "'");

        return dbNew;
    }

    public void setHealthCheckEnabled(boolean enable) {
        mHealthCheckEnabled = enable;
    }

    public boolean isHealthCheckEnabled() {
        return mHealthCheckEnabled;
    }

    /**
     * toString
     *
     * @return object string
     */
    public String toString( )
    {
        StringBuffer sb = new StringBuffer();

        sb.append("conns=" + mMaxConns + ":");
        sb.append("user=" + mUsername + ":");
        sb.append("password=" + (mObfuscated ? "OBFUSCATED" : mPassword) + ":");
        if (mKeyUsername != null && !(mKeyUsername.equals("")))
        {
            sb.append("keyuser=" + mKeyUsername + ":");
            sb.append("keypassword=" + (mObfuscated ? "OBFUSCATED" : mKeyPassword) + ":");
        }
        sb.append("cryptoversion=" + mCryptoVersion + ":");
        sb.append("hosts=[");
        Iterator itr = mHosts.iterator();
        while (itr.hasNext()) {
            sb.append(itr.next());
            sb.append(",");
        }
        sb.append("]");
        sb.append(":port=" + mPort + ":");
        sb.append("driver=" + mDriverName + ":");
        sb.append("url=" + mUrl + ":");
        sb.append("name=" + mName + ":");
        sb.append("blockageTimeout=" + mBlockageTimeoutMsecs + ":");
        sb.append("healthCheckEnabled=" + mHealthCheckEnabled + ":");

        return new String(sb);
    }

    /**
     * equals
     *
     * @param obj object
     * @return true if equal
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DbConnConfig)) {
            return false;
        }

        DbConnConfig cfg = (DbConnConfig) obj;
        // TODO: compare other fields?
        if (!cfg.getHosts().equals(getHosts())) {
            return false;
        }

        // Only hosts and the general port are compared, matching hashCode; a null mPort throws
        // here and in hashCode.
        return cfg.mPort.equals(mPort);
    }

    /**
     * get blockage timeout in msecs
     * @return the msecs
     */
    public int getBlockageTimeoutMsecs() {
        return mBlockageTimeoutMsecs;
    }

    /**
     * set blocke timeout in msecs
     * @param msecs sets how long a connection can be blocked
     *              before the connection is closed and a new connection
     *              re-established
     */
    public void setBlockageTimeoutMsecs(int msecs) {
        mBlockageTimeoutMsecs = msecs;
    }

    public int hashCode() {
        // Kept consistent with equals: the same two fields only.
        return mHosts.hashCode() + mPort.hashCode();
    }

    public boolean isSet() {
        return mDriverName != null && !mDriverName.equals("");
    }

    /**
     * set id
     * @param id id for this db, typically {master, slave@N}
     */
    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /**
     * get statement cache size
     * @return statement cache size
     */
    public int getStatementCacheSize() {
        return mStatementCacheSize;
    }

    /**
     * set statement cache size
     * @param statementCacheSize statement cache size
     */
    public void setStatementCacheSize( int statementCacheSize ) {
        mStatementCacheSize = statementCacheSize;
    }

    /**
     * get connection properties
     *
     * @return connection properties
     */
    ConnProps getConnProps() {
        ConnProps connProps = getConnProps(getDatabase(), getUsername(), getPassword());

        // any database-specific tweaks
        if (p_isMySQL() || p_isSQLSERVER()) {
            // 'DYNAMIC_PREPARE' is an Oracle-only property
            connProps.getProps().remove(ConnProps.PROP_DYNAMIC_PREPARE);
        }
        return connProps;
   }

   /**
    * get connection properties base
    *
    * @param dbString db string in URL format to connect
    * @param username username to connect
    * @param password password to connect
    * @return the connection props, never null
    */
   static ConnProps getConnProps(final String dbString,
                                 final String username, final String password)
   {
       LOG.debug( "DbString: " + dbString );

       ConnProps connProps = new ConnProps(dbString);
       connProps.setUsername(username);
       connProps.setPassword(password);
       // hostName is always null here, so setHostName is never called.
       String hostName = null;
       if (hostName != null) {
           connProps.setHostName(hostName);
       }
       return connProps;
   }

   ConnProps getKeyConnProps() {
       // Starts from the normal props, so key logins use the same URL and options and swap only
       // the credentials.
       ConnProps connProps = getConnProps();
       connProps.setUsername(getKeyUsername());
       connProps.setPassword(getKeyPassword());
       return connProps;
   }

   ConnProps getHealthCheckProps() {
       ConnProps healthCheckProps = getConnProps();
       // connect to the active host only
       healthCheckProps.setDatabase(p_getDatabaseOne());
       Properties props = healthCheckProps.getProps();

       // Set for every database type, though the property name is Oracle-specific; value in
       // milliseconds.
       props.put("oracle.net.READ_TIMEOUT", TIMEOUT);

       return healthCheckProps;
   }

}
