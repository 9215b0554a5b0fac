package com.d2.core.serv.thrserver;

import com.d2.util.PropsFile;

/**
 * Base of a server's config: its props.
 */
public class ConfigBase {
    private PropsFile props;

    public ConfigBase(PropsFile props) {
        this.props = props;
    }

    public PropsFile getProps() {
        return props;
    }

    public String toString() {
        // Only the class name, so printing a config never shows its props.
        return getClass().getName();
    }
}
