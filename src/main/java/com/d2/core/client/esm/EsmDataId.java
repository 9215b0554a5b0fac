/*
 * Serializable wrapper for the long id that EsmServiceStd.submitData reads from its reply;
 * toString prints the bare number.
 */
package com.d2.core.client.esm;

import java.io.Serializable;

public class EsmDataId implements Serializable {

    private long m_id;

    public EsmDataId(long id) {
        m_id = id;
    }

    public long getId() {
        return m_id;
    }

    @Override
    public String toString() {
        return "" + m_id;
    }
}
