/*
 * Holds a database string and the JDBC connection Properties built up for it, filling in user,
 * password and hostname entries through setters.
 */
package com.d2.db.core;

import java.util.Properties;

class ConnProps {

    protected static final String PROP_DYNAMIC_PREPARE = "DYNAMIC_PREPARE";

    /**
     * The maximum size of a hostname
     */
    private static final int MAX_HOSTNAME_SIZE = 30;

    private String m_database;
    private Properties m_props;

    ConnProps(String database) {
        this(database, new Properties());
    }

    /**
     * Creates the ConnProps with the database and properties passed in
     *
     * @param database String representing the database
     * @param props Properties to be used for the database connection
     */
    ConnProps(String database, Properties props) {
        if (database == null) {
            throw new IllegalArgumentException("dbstring is null!");
        }
        if (props == null) {
            throw new IllegalArgumentException("props are null!");
        }
        m_database = database;
        m_props = props;
        // Every instance sets this flag to true in its props, overwriting any value the caller
        // passed, and the Properties object stored is the caller's own.
        m_props.setProperty(PROP_DYNAMIC_PREPARE, "true");
    }

    void setUsername(String username) {
        m_props.put("user", username);
    }

    void setPassword(String password) {
        m_props.put("password", password);
    }

    void setHostName(String hostName) {
        if (hostName == null || (hostName.trim().length() == 0)) {
            return;
        }
        // Hostnames longer than 30 characters keep only the first 30, so a 42-character name is
        // stored as its leading 30; blank or null names leave the property unset.
        hostName = hostName.length() > MAX_HOSTNAME_SIZE ?
                   hostName.substring(0, MAX_HOSTNAME_SIZE) :
                   hostName;
        m_props.put("hostname", hostName);
    }

    String getDatabase() {
        return m_database;
    }

    void setDatabase(String database) {
        this.m_database = database;
    }

    /**
     * Returns the live Properties object, so changes made through it alter this object's state.
     */
    Properties getProps() {
        return m_props;
    }

    @Override
    public String toString() {
        return "database=" + m_database + ":props=" + m_props;
    }

}
