/*
 * Static one-line forwards to GlobalLog; lan and lab therefore also raise alarms, while lad only
 * logs.
 */
package com.d2.util.log;

import com.d2.util.log.noc.NocAlert;

/** Short names for GlobalLog. */
public class GA {
    public static void lan(String msg) {
        GlobalLog.lan(msg);
    }

    public static void lab(String msg) {
        GlobalLog.lab(msg);
    }

    public static void lab(String msg, Throwable t) {
        GlobalLog.lab(msg, t);
    }

    public static void lad(String msg) {
        GlobalLog.lad(msg);
    }

    /**
     * Goes to GlobalLog.nocAlert, which logs at warn and then hands the alert on.
     */
    public static void alert(NocAlert alert) {
        GlobalLog.nocAlert(alert);
    }
}
