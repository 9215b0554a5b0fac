/*
 * Destination that GlobalLog hands alarms and NOC alerts to, with flush and close.
 */
package com.d2.util.log;

import com.d2.util.log.noc.NocAlert;

public interface AlertImpl {
    void log(Alarm alarm);

    void log(NocAlert alert);

    void flush();

    void close();
}
