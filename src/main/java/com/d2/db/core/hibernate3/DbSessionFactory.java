package com.d2.db.core.hibernate3;

import com.d2.db.core.DbException;
import com.d2.db.core.DbTransaction;
import com.d2.db.core.DbTransactionFactory;
import com.d2.db.core.hibernate2.HibernateExceptionAdapter;
import com.d2.util.log.GlobalLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.cfg.Configuration;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;

/**
 * DbSessionFactory is a generic D2 session factory class, adapting the Hibernate 3
 * SessionFactory class.
 * <br/>
 * To configure the DbSession to use a specific configuration set, simply use the
 * properties variant of the constructor, i.e.:
 *
 * <pre>
 * Properties properties = new Properties();
 * properties.setProperty("platformConnectionProvider.useClassicDbProps", "true");
 * properties.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver");
 * properties.setProperty("hibernate.connection.url", "jdbc:postgresql://db.example/reporting");
 * properties.setProperty("hibernate.connection.username", "reporting");
 * properties.setProperty("hibernate.connection.password", "password");
 * properties.setProperty("hibernate.connection.pool_size", "2");
 * DbSessionFactory factory = new DbSessionFactory(null, properties);
 * </pre>
 */
public class DbSessionFactory implements DbTransactionFactory {
    // ---------------------------------------------------------------------------------------------------------------------
    // Master sBESL/package prefix, this is the prefix from which all of our sBESL entity classes start
    private static final String BASE_PACKAGE_PREFIX = "com.d2";

    // Sub-package, which represents our sub-package containing our sBESL database entity classes
    private static final String DB_SUB_PACKAGE = "db";

    // Sub-package, which represents our sub-package containing our sBESL service layer entity classes
    private static final String BESL_SUB_PACKAGE = "service";

    // Separator used in classpath resource paths
    private static final String FILE_SEPARATOR = "/";

    // Package/class separator
    private static final String PACKAGE_SEPARATOR = ".";

    private static final Log mLog = LogFactory.getLog(DbSessionFactory.class);

    /**
     * This set is guarded by the synchronized addEntityClass. It records classes whose mapping has
     * loaded, so repeat calls for the same class return at once.
     */
    private Set mEntityClasses = new java.util.HashSet();  // Holds entity classes(for validation in the addEntityClass() method

    private Configuration mConfiguration;
    /**
     * This stays null until init() runs; once it is set, addEntityClass rejects every new class.
     */
    private volatile org.hibernate.SessionFactory mSessionFactory;

    /**
     * Creates a DbSession factory using the specified name prefix and specified properties.
     *
     * @param prefix the name prefix to use
     * @param properties the properties to user
     * @throws DbException if there's an error
     */
    public DbSessionFactory(String prefix, Properties properties) throws DbException {
        mLog.info("DbSessionFactory(" + prefix + ", " + properties + ")");

        Configuration cfg = new Configuration();

        try {
            // Must create a new properties instance due to the fact that the Configuration class will overwrite values of a shared
            // properties instance across multiple instantiations of the DbSessionFactory.  This will cause unexpected configuration
            // state.  Thus we create a new property copy and overwrite its all field with the specified instances to ensure all
            // properties are preserved.
            Properties props = new Properties();
            // properties must not be null, because Properties.putAll(null) throws
            // NullPointerException and the catch below does not handle it.
            props.putAll(properties);

            // Set the db prefix so the PlatformConnectionProvider knows which connection we are wanting to use.
            if (prefix != null) {
                // PlatformConnectionProvider3.configure reads this key to choose the pool. Without
                // it, that provider requires useClassicDbProps.
                props.setProperty(PlatformConnectionProvider3.PREFIX_NAME, prefix);
            }

            // Now add the copied version of the Properties.
            cfg.addProperties(props);

            mConfiguration = cfg;
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * Adds the DomainObject class' .hbm.xml to the Hibernate configuration.
     *
     * @param entityClass the DomainObject to add
     * @throws DbException if there's an error
     */
    public synchronized void addEntityClass(Class entityClass) throws DbException {
        if (entityClass == null) {
            throw new NullPointerException("missing class file");
        }

        /**
         * Nothing to do if we already have this class
         */
        if (mEntityClasses.contains(entityClass))
            return;

        /**
         * No more calling addEntityClass() after SessionFactory has been buit.
         */
        if (mSessionFactory != null)
            throw new DbException(DbException.GENERIC, "unable to addEntityClass() when the SessionFactory is already initialized!");


        /**
         *  List of filenames to search for configuration data
         */
        List fileNameList = p_getAlternativePaths(entityClass);
        // The list holds at most one candidate, the service-to-db mapping path, which is tried
        // before Hibernate's default lookup.
        Iterator fileNameItr = fileNameList.iterator();

        /**
         * Iterate our file name list
         */
        while (fileNameItr.hasNext())
        {
            String fileName = (String)fileNameItr.next();
            // Candidate paths start with '/', so they resolve from the classpath root rather than
            // from this class's package.
            java.io.InputStream inputStream = com.d2.db.core.hibernate3.DbSessionFactory.class.getResourceAsStream(fileName);

            if (inputStream != null)
            {
                try
                {
                    // The class is recorded only after Hibernate accepts the mapping, so a failed
                    // load can be retried.
                    mConfiguration.addInputStream(inputStream);

                    // If we succeeded then we do not want to load another mapping configuration for this class
                    mEntityClasses.add(entityClass);

                    // We found and loaded a config file, so return
                    return;
                }
                catch (org.hibernate.HibernateException e)
                {
                    mLog.error("unable to load file: " + fileName, e);

                    HibernateExceptionAdapter.adapt(e);
                }
            }
            else
            {
                mLog.debug("no such hibernate config file: " + fileName);
            }
        }

        // If we could not find hibernate config data, then we will throw up the exception so folks know what is going on.
        try
        {
            // As a fallback, Hibernate loads the .hbm.xml stored next to the class. For
            // com.d2.db.transfer.Entity that is com/d2/db/transfer/Entity.hbm.xml.
            mConfiguration.addClass(entityClass);

            mEntityClasses.add(entityClass);
        }
        catch (org.hibernate.HibernateException e)
        {
            mLog.error("unable to load mapping file for :" + entityClass.getName());

            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * Creates a file path to search for DB mapping data.
     * Example:  Potential return value would include "/com/d2/db/transfer/Entity.hbm.xml"
     * @param entityClass Entity class whose type will determine the file path.
     * @return List containing the alternative path to check, or an empty list if there is none.
     */
    private List p_getAlternativePaths(Class entityClass)
    {
        // Only non-array classes whose names start with com.d2 get a candidate path.
        String className = entityClass.getName();

        // If we have an array then we should not check for any special files
        if (!entityClass.isArray() && className.startsWith(BASE_PACKAGE_PREFIX)) {
           List list = new ArrayList();

           StringBuffer mappingName = new StringBuffer();

           mappingName.append(FILE_SEPARATOR);

           // build the package/classname portion of the file name
           for (int i = 0; i < className.length(); i++) {
               char ch = className.charAt(i);

               // Each '.' becomes '/', and every other character, including the '$' of nested
               // classes, is copied unchanged.
               if (PACKAGE_SEPARATOR.indexOf(ch) != -1) {
                   mappingName.append(FILE_SEPARATOR);
               } else {
                   mappingName.append(ch);
               }
           }

            // For example, com.d2.service.user.Account becomes
            // /com/d2/service/user/Account.hbm.xml here, and then /com/d2/db/user/Account.hbm.xml
            // below.
            mappingName.append(".hbm.xml");

            // Add our alternative path, which will be non null if we have a BESL class, and null if we have a DB class
            String path = p_getAlternativeDBPath(mappingName.toString());

            if (path != null)
            {
                list.add(path);
            }

            return list;
        }

        // Arrays and classes outside com.d2 rely on the addClass fallback alone.
        return new ArrayList(0);
    }

    /**
     * Checks to see if there is an alternative path to the default mapping path passed in.
     * @param defaultMappingName The default mapping file name that would be looked for.
     * @return String containing the alternative mapping file name, or null if there is no alternative.
     */
    private String p_getAlternativeDBPath(String defaultMappingName)
    {
        // Cache our path
        String path = null;

        // Attempt to find our BESL_SUB_PACKAGE substring
        int besl_index = defaultMappingName.indexOf(BESL_SUB_PACKAGE);

        // If we found a substring then we need to change the path
        if (besl_index != -1)
        {
            // Format the path
            path = defaultMappingName.substring(0, besl_index) +
                   DB_SUB_PACKAGE + defaultMappingName.substring(besl_index + BESL_SUB_PACKAGE.length());
        }

        // Only the first case-sensitive occurrence of "service" anywhere in the path is replaced
        // with "db". A path without it yields null, as /com/d2/db/transfer/Entity.hbm.xml does.
        return path;
    }

    /**
     * Initializes the connection by building the SessionFactory.
     *
     * @throws DbException if there's an error
     */
    public synchronized void init() throws DbException {
        // The factory is built at most once, and addEntityClass then rejects new classes. All
        // entity classes must be registered before the first init() or openSession().
        if (mSessionFactory == null) {
            try {
                mSessionFactory = mConfiguration.buildSessionFactory();
            } catch (org.hibernate.HibernateException e) {
                HibernateExceptionAdapter.adapt(e);
            }
        }
    }

    /**
     * Enforces that there is a session factory.
     *
     * @throws DbException if there's an error
     */
    private void p_init() throws DbException {
        // This check is unsynchronized, but init() repeats it under the lock, so concurrent first
        // calls still build only one factory.
        if (mSessionFactory == null) {
            init();
        }
    }

    /**
     * Opens a DbSession.
     *
     * @return the opened DbSession instance
     * @throws DbException if there's an error
     */
    public DbSession openSession() throws DbException {
        return openSession(false);
    }

    /**
     * Opens a DbSession optionally in a transaction.
     *
     * @param useTransaction if useTransaction is true start a transaction
     * @return the opened DbSession instance
     * @throws DbException if there's an error
     */
    public DbSession openSession(boolean useTransaction) throws DbException {
        p_init();

        // throws HibernateException
        Session session = null;

        try {
            session = mSessionFactory.openSession();

            if (session == null) {
                GlobalLog.lan("LadderSessionFactory: got a NULL session object from the SessionFactory. ");
                throw new DbException(DbException.BROKEN_PIPE);  // set the exception to retry.
            }

            // throws DbException
            DbSession dbSession = new DbSession(session);

            if (useTransaction) {
                dbSession.beginTransaction();
            }

            return dbSession;
        } catch (org.hibernate.HibernateException e) {
            // normally there will be no DbSession object
            try {
                if (session != null) {
                    // The session is closed before adapting so it is not left open; the original
                    // exception is the one reported.
                    session.close();
                }
            } catch (org.hibernate.HibernateException e2) {
                // we don't care
            }

            HibernateExceptionAdapter.adapt(e);
        }

        // this should never be reached as the above statement will either do
        // nothing(i.e. continue without error -or- throw a DbException)
        throw new DbException(DbException.BROKEN_PIPE);
    }

    /**
     * Opens a DbSession optionally in a transaction.
     *
     * @param useTransaction if useTransaction is true start a transaction
     * @param dbinterceptor an interceptor that the session is opened with.  Can be null.
     * @return the opened DbSession instance
     * @throws DbException if there's an error
     */
    public DbSession openSession(boolean useTransaction, org.hibernate.Interceptor dbinterceptor) throws DbException {
        p_init();

        // throws HibernateException
        Session session = null;

        try {
            // A null interceptor opens a plain session, exactly as openSession(boolean) does.
            if(dbinterceptor == null){
                session = mSessionFactory.openSession();
            }
            else{
                session = mSessionFactory.openSession(dbinterceptor);
            }

            if (session == null) {
                GlobalLog.lan("DbSessionFactory: got a NULL session object from the SessionFactory. ");
                throw new DbException(DbException.BROKEN_PIPE);  // set the exception to retry.
            }

            // throws DbException
            DbSession dbSession = new DbSession(session);

            if (useTransaction) {
                dbSession.beginTransaction();
            }

            return dbSession;
        } catch (org.hibernate.HibernateException e) {
            // normally there will be no DbSession object
            try {
                if (session != null) {
                    session.close();
                }
            } catch (org.hibernate.HibernateException e2) {
                // we don't care
            }

            HibernateExceptionAdapter.adapt(e);
        }

        // this should never be reached as the above statement will either do
        // nothing(i.e. continue without error -or- throw a DbException)
        throw new DbException(DbException.BROKEN_PIPE);
    }

    /**
     * Evicts all instances of the specified class.
     *
     * @param entityClass the Class to evict
     * @throws DbException if there's an error
     */
    public void evict(Class entityClass) throws DbException {
        try {
            // This uses mSessionFactory directly, without p_init(), so the factory must already be
            // built by init() or an openSession call.
            mSessionFactory.evict(entityClass);
        } catch (org.hibernate.HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * DbTransactionFactory interface.
     *
     * @return the created DbTransaction instance
     * @throws DbException if there's an error
     */
    public DbTransaction create() throws DbException {
        // The session opened here has no transaction.
        return openSession();
    }

    /**
     * DbTransactionFactory interface.
     *
     * @return the created DbTransaction instance
     * @param useTransaction if useTransaction is true start a transaction
     * @throws DbException if there's an error
     */
    public DbTransaction create(boolean useTransaction) throws DbException {
        return openSession(useTransaction);
    }

    /**
     * Returns Type of the given property on the given entity.
     *
     * @param entityClass the class to get the property from
     * @param propertyName the name/key of the property
     * @return the Type of the given property on the given entity
     * @throws DbException in case of a problem opening the connection
     */
    public Type getPropertyType(Class entityClass, String propertyName) throws DbException
    {
        Type type = null;

        try
        {
            // This needs a built factory, as evict does. getClassMetadata returns null for an
            // unmapped class, so entityClass must be mapped.
            ClassMetadata cmeta = mSessionFactory.getClassMetadata(entityClass);
            type = cmeta.getPropertyType(propertyName);
        }
        catch (org.hibernate.HibernateException e)
        {
            HibernateExceptionAdapter.adapt(e);
        }

        return type;
    }
}
