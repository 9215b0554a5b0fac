/*
 * Serializable record of a GlobalLog alarm: its type, message and an optional cause that can be
 * replaced later.
 */
package com.d2.util.log;

import java.io.Serializable;

public class Alarm implements Serializable {
    private final AlertType m_type;
    private final String m_msg;
    private Throwable m_throwable;

    public Alarm(AlertType type, String msg, Throwable t) {
        m_type = type;
        m_msg = msg;
        m_throwable = t;
    }

    public AlertType getType() {
        return m_type;
    }

    public Throwable getThrowable() {
        return m_throwable;
    }

    public void setThrowable(Throwable t) {
        m_throwable = t;
    }

    public String toString() {
        // Without a cause the text ends at the message, e.g. Alarm[BUG,alarm-test-1]; otherwise
        // the cause follows another comma.
        return "Alarm[" + m_type + "," + m_msg + (m_throwable == null ? "" : "," + m_throwable) + "]";
    }
}
