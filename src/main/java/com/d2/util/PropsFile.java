package com.d2.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A properties file with typed getters. A file that does not exist gives an empty PropsFile.
 */
public class PropsFile {
    private final Properties m_props;

    public PropsFile(String path) {
        m_props = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            // Properties.load reads the stream as ISO-8859-1.
            m_props.load(in);
        } catch (IOException e) {
            // a missing or unreadable file leaves the props empty
        }
    }

    public PropsFile(Properties props) {
        // Kept as given, not copied.
        m_props = props;
    }

    public Properties getProps() {
        // The live Properties, so changes show in later gets.
        return m_props;
    }

    /** Null if absent. */
    public String get(String key) {
        return m_props.getProperty(key);
    }

    public String get(String key, String def) {
        // def is used only when the key is absent; an empty value is returned as is.
        return m_props.getProperty(key, def);
    }

    /** 0 if absent. */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        String v = get(key);
        // Trimmed before parsing; text that is not a number throws NumberFormatException.
        return v == null ? def : Integer.parseInt(v.trim());
    }

    public long getLong(String key, long def) {
        String v = get(key);
        return v == null ? def : Long.parseLong(v.trim());
    }

    public boolean getBoolean(String key, boolean def) {
        String v = get(key);
        // Only "true", in any case, is true; any other text is false.
        return v == null ? def : Boolean.parseBoolean(v.trim());
    }

    /** The comma-separated values, trimmed; empty if absent. */
    public List<String> getList(String key) {
        List<String> list = new ArrayList<String>();
        String v = get(key);
        if (v != null) {
            // Empty items are skipped: "a,,b" gives [a, b].
            for (String s : v.split(",")) {
                if (s.trim().length() > 0) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }
}
