package com.d2.core.client.service;

/**
 * A service failure with a code. Prototypes are copied (the copy keeps the code); equals and
 * hashCode go by the code, so a copy equals its prototype.
 */
public class ServiceException extends Exception {
    public static final ServiceException GENERIC = new ServiceException(1000, "generic service failure");
    public static final ServiceException BAD_SERVICE_IMPLEMENTATION =
        new ServiceException(1001, "bad service implementation");

    private final int m_code;
    private final String m_name;

    public ServiceException(int code, String name) {
        super(name);
        m_code = code;
        m_name = name;
    }

    /**
     * The copy keeps code and name, so it equals the prototype it was made from.
     */
    public ServiceException(ServiceException e) {
        this(e.m_code, e.m_name);
    }

    public ServiceException(ServiceException e, String info) {
        // The message becomes name, colon, info: "bad service implementation: no handler for type
        // 9".
        super(e.m_name + ": " + info);
        m_code = e.m_code;
        m_name = e.m_name;
    }

    /** Whether an alarm should send this exception without its stack trace. */
    public boolean omitStackTrace() {
        return false;
    }

    public boolean equals(Object o) {
        // Message and class are ignored: any ServiceException with the same code is equal, so
        // callers compare against the prototypes.
        return o instanceof ServiceException && ((ServiceException) o).m_code == m_code;
    }

    public int hashCode() {
        return m_code;
    }

    public String toString() {
        // For GENERIC this gives the class name, "[1000]: " and "generic service failure".
        return getClass().getName() + "[" + m_code + "]: " + getMessage();
    }
}
