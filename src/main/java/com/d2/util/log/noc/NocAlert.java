/*
 * Serializable NOC alert: a fixed OscAlert kind, plus a message and target that may be set later.
 */
package com.d2.util.log.noc;

import java.io.Serializable;

public class NocAlert implements Serializable {
    private final OscAlert m_alert;
    private String m_message;
    private String m_target;

    public NocAlert(OscAlert alert) {
        m_alert = alert;
    }

    public void setMessage(String message) {
        m_message = message;
    }

    public void setTarget(String target) {
        m_target = target;
    }

    public String toString() {
        // Unset fields print as null, e.g. NocAlert[DB_NO_CONNECTION_ERROR,null,noc-test-1].
        return "NocAlert[" + m_alert + "," + m_target + "," + m_message + "]";
    }
}
