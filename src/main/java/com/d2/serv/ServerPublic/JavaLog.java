package com.d2.serv.ServerPublic;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The server log the database library writes to; it logs through commons-logging.
 */
public class JavaLog
{
    /**
     * One commons-logging category for all instances.
     */
    private static final Log LOG = LogFactory.getLog(JavaLog.class);

    public void info(String msg)
    {
        LOG.info(msg);
    }

    /**
     * msg is a String or a NocAlert; it is logged by its toString.
     */
    public void error(Object msg)
    {
        LOG.error(msg);
    }

    public void error(Object msg, Throwable t)
    {
        // t's stack trace is logged with msg.
        LOG.error(msg, t);
    }
}
