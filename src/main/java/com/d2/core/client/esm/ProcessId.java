/*
 * Static holder for the current process id, kept behind a ProcessIdGetter. The set methods install
 * a fixed id, setProcessIdGetter installs a custom source, and get returns null until one of them
 * has run. The latest call wins.
 */
package com.d2.core.client.esm;

import com.d2.core.client.CompoundKey;

/**
 * Process id. Client code is responsible for providing a unique
 * identifier for the process.
 */
public class ProcessId {
    private static ProcessIdGetter m_getter;

    public static void set(String id) {
        // A null String is rejected here; a null CompoundKey is rejected by the ProcessIdGetterStd
        // constructor.
        if (id == null)
            throw new IllegalArgumentException("null id!");
        set(new CompoundKey(id));
    }

    public static void set(CompoundKey id) {
        m_getter = new ProcessIdGetterStd(id);
    }

    public static CompoundKey get() {
        return m_getter == null ? null : m_getter.getProcessId();
    }

    public static void setProcessIdGetter(ProcessIdGetter getter) {
        if (getter == null)
            throw new IllegalArgumentException("getter is null!");
        m_getter = getter;
    }

}
