/*
 * ProcessIdGetter that returns one fixed, non-null CompoundKey. Its package-private constructor is
 * reached through ProcessId.set.
 */
package com.d2.core.client.esm;

import com.d2.core.client.CompoundKey;

public class ProcessIdGetterStd implements ProcessIdGetter {

    private CompoundKey m_id;

    ProcessIdGetterStd(CompoundKey id) {
        if (id == null)
            throw new IllegalArgumentException("id is null");
        m_id = id;
    }

    @Override
    public CompoundKey getProcessId() {
        return m_id;
    }
}
