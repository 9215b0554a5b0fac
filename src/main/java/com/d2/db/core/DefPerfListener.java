/*
 * Logs an alert when one database configuration repeatedly runs out of connections. Each
 * configuration gets its own RateChecker, created on its first failure and then kept. Every
 * failure adds the current time to that checker, and a true result from add logs a warning.
 */
package com.d2.db.core;

import com.d2.util.RateChecker;
import com.d2.util.log.GlobalLog;

import java.util.Hashtable;

public class DefPerfListener implements DbConnPerfListener {

    ////
    // Constructor

    /**
     *  @param period If count clients were denied service out of any period-sized interval,
     * alert.
     */
    public DefPerfListener(int period, int count) {
        this.m_period = period;
        this.m_count = count;
    }

    ////
    // DbConnPerfListener API

    public synchronized void noConnAvailable(DbConnConfig dbcfg) {
        RateChecker checker =
            this.m_checkers.get(dbcfg);
        if (checker == null) {
            checker = new RateChecker(this.m_period, this.m_count);
            this.m_checkers.put(dbcfg, checker);
        }

        boolean shouldAlert =
            checker.add(System.currentTimeMillis());
        if (shouldAlert) {
            GlobalLog.lan(dbcfg.toString()
                          + ": Running out of db conns!");
        }
    }

    ////
    // Member variables

    private int m_period;
    private int m_count;

    // DbConnConfig -> RateChecker
    private Hashtable<DbConnConfig, RateChecker> m_checkers = new Hashtable<DbConnConfig, RateChecker>();
}
