package com.d2.util;

import java.util.Properties;

/**
 * The env, serv and db props, read from the files named by the system properties d2.env.props,
 * d2.serv.props and d2.db.props. Never returns null: a missing file is an empty PropsFile.
 */
public class Props {
    private static Props s_instance;

    /**
     * Read once, when the single instance is built; later changes to the files are not seen.
     */
    private final PropsFile m_env = load("d2.env.props");
    private final PropsFile m_serv = load("d2.serv.props");
    private final PropsFile m_db = load("d2.db.props");

    public static synchronized Props instance() {
        // Lazy and synchronized, so the files are read once, on first use.
        if (s_instance == null) {
            s_instance = new Props();
        }
        return s_instance;
    }

    private static PropsFile load(String sysProp) {
        String path = System.getProperty(sysProp);
        // An unset system property gives empty props, not null.
        return path == null ? new PropsFile(new Properties()) : new PropsFile(path);
    }

    public PropsFile getEnvProps() {
        return m_env;
    }

    public PropsFile getServProps() {
        return m_serv;
    }

    public PropsFile getDbProps() {
        return m_db;
    }

    /** The db props with c laid over them; c may be null. */
    public PropsFile getDbProps(PropsFile c) {
        if (c == null) {
            // Null gives the shared db props themselves.
            return m_db;
        }
        Properties p = new Properties();
        // Copied into a new set; where a key is in both, c's value wins.
        p.putAll(m_db.getProps());
        p.putAll(c.getProps());
        return new PropsFile(p);
    }
}
