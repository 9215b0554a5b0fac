package com.d2.util.log;

import com.d2.util.log.noc.NocAlert;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The project's log: lh info, lm debug, lad warn, lan warn and a NOISE alarm, lab error and a BUG
 * alarm, eh error with its stack trace, nocAlert hands the NOC alert on.
 */
public class GlobalLog {
    private static final Log log = LogFactory.getLog(GlobalLog.class);

    public static void lh(String msg) {
        log.info(msg);
    }

    public static void lm(String msg) {
        log.debug(msg);
    }

    public static void lad(String msg) {
        log.warn(msg);
    }

    public static void lan(String msg) {
        lan(msg, null);
    }

    public static void lan(String msg, Throwable t) {
        log.warn(msg, t);
        alert(new Alarm(AlertType.NOISE, msg, t), null);
    }

    public static void lab(String msg) {
        lab(msg, (Throwable) null);
    }

    public static void lab(String msg, String info) {
        // msg and info are joined with no separator, e.g. "a" and "b" log "ab".
        lab(msg + info, (Throwable) null);
    }

    public static void lab(String msg, Throwable t) {
        log.error(msg, t);
        alert(new Alarm(AlertType.BUG, msg, t), null);
    }

    public static void eh(Throwable t) {
        // t is the message as well as the throwable, so the line shows its toString before the
        // trace.
        log.error(t, t);
    }

    public static void nocAlert(NocAlert alert) {
        log.warn(alert);
        alert(null, alert);
    }

    private static volatile AlertImpl alertImpl;
    /**
     * Set while this thread is inside alert, so an alarm the AlertImpl raises itself is not handed
     * on again.
     */
    private static final ThreadLocal<Boolean> alerting = new ThreadLocal<Boolean>();

    /** Set by ServiceInit from env prop log.alertImpl; null leaves alarms only logged. */
    public static void setAlertImpl(AlertImpl impl) {
        alertImpl = impl;
    }

    /**
     * The one point where alarms and NOC alerts leave the log (one of the two is set): they go to
     * the AlertImpl, except one raised while another is being handed on.
     */
    private static void alert(Alarm alarm, NocAlert nocAlert) {
        // Read once into a local so a concurrent setAlertImpl cannot change it between the null
        // check and the call.
        AlertImpl impl = alertImpl;
        if (impl == null || alerting.get() != null) {
            return;
        }
        alerting.set(Boolean.TRUE);
        try {
            if (alarm != null) {
                impl.log(alarm);
            } else {
                impl.log(nocAlert);
            }
        } catch (Throwable t) {
            // A failing AlertImpl never throws to the caller; this goes to log.warn, not lan, so
            // it raises no further alarm.
            log.warn("alert not handed on: " + t, t);
        } finally {
            alerting.remove();
        }
    }
}
