/*
 * Checks the alarm path by reading what the alert stub server prints. System.out is teed into a
 * buffer before the server starts, so the output can be searched and still reaches the console.
 * Alarms and NOC alerts are sent four ways: through AlertServiceSngl, through Tester with
 * LoggerAlertImpl configured, through GlobalLog with a throwing AlertImpl, and to a server that
 * never answers.
 */
package com.d2.core.client.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.d2.core.client.alarm.conf.Tester;
import com.d2.core.client.proxy.BESL;
import com.d2.core.client.proxy.Util;
import com.d2.core.client.service.ServiceInit;
import com.d2.stub.AlertServer;
import com.d2.util.Props;
import com.d2.util.PropsFile;
import com.d2.util.log.Alarm;
import com.d2.util.log.AlertType;
import com.d2.util.log.GA;
import com.d2.util.log.GlobalLog;
import com.d2.util.log.noc.NocAlert;
import com.d2.util.log.noc.OscAlert;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Alarms to the alert stand-in on 127.0.0.1:7411 (serv prop alarm.port, env naming.alarm.alarm1),
 * read from what it prints.
 */
public class AlarmTest {
    /**
     * Grows for the whole class and is never cleared, so a match may come from an earlier test.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static PrintStream stdout;

    @BeforeClass
    public static void startAlertServer() {
        stdout = System.out;
        System.setOut(new PrintStream(printed, true) {
            // Each chunk goes to the buffer and to the saved stdout.
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                stdout.write(b, off, len);
            }
        });
        // Started after the redirect so its output lands in printed.
        AlertServer.main(new String[0]);
    }

    @AfterClass
    public static void restore() {
        System.setOut(stdout);
    }

    /** Index of s in what the stand-in printed, waiting up to 5 s. */
    static int awaitPrinted(String s) throws InterruptedException {
        // 50 polls 100 ms apart make the 5 s; -1 means the text never appeared.
        for (int i = 0; i < 50; i++) {
            int at = printed.toString().indexOf(s);
            if (at >= 0) {
                return at;
            }
            Thread.sleep(100);
        }
        return -1;
    }

    @Test
    public void alarmAndNocAlertArriveAfterHello() throws Exception {
        AlertServiceSngl.get().log(new Alarm(AlertType.BUG, "alarm-test-1", null));
        NocAlert noc = new NocAlert(OscAlert.DB_NO_CONNECTION_ERROR);
        noc.setMessage("noc-test-1");
        AlertServiceSngl.get().sendNocAlert(noc);
        // These are first-occurrence positions, so both sends must show up after the server's
        // HELLO line.
        int hello = awaitPrinted("HELLO HelloInfo[");
        assertTrue(hello >= 0);
        assertTrue(awaitPrinted("ALARM Alarm[BUG,alarm-test-1") > hello);
        assertTrue(awaitPrinted("noc-test-1") > hello);
    }

    @Test
    public void testerAlarmArrives() throws Exception {
        Properties env = Props.instance().getEnvProps().getProps();
        // LoggerAlertImpl lets Tester's alarm reach the server; finally removes the prop and
        // reruns ServiceInit so later tests get the default AlertImpl.
        env.setProperty("log.alertImpl", LoggerAlertImpl.class.getName());
        try {
            Tester.main(new String[0]);
            // The message begins with a space, since toString adds only a comma after the type.
            assertTrue(awaitPrinted("ALARM Alarm[NOISE, web server startup]") >= 0);
        } finally {
            env.remove("log.alertImpl");
            ServiceInit.instance().init();
        }
    }

    /** An alarm raised while one is handed on is only logged; a failing AlertImpl stays with GlobalLog. */
    @Test
    public void alarmDuringAlarmIsOnlyLogged() {
        final int[] calls = {0};
        GlobalLog.setAlertImpl(new LoggerAlertImpl() {
            public void log(Alarm alarm) {
                calls[0]++;
                // This runs while GlobalLog's per-thread alerting flag is set, so it is only
                // logged and never re-enters this method.
                GA.lan("nested");
                // GlobalLog.alert catches this and logs a warning, so GA.lan returns normally.
                throw new IllegalStateException("broken");
            }
        });
        try {
            GA.lan("outer");
        } finally {
            // Cleared so later tests don't inherit the throwing impl.
            GlobalLog.setAlertImpl(null);
        }
        assertEquals(1, calls[0]);
    }

    @Test
    public void hungServerDoesNotBlockCaller() throws Exception {
        // takes connections but never answers, so a blocking send would wait for alarm.timeout
        ServerSocket hung = new ServerSocket(7409);
        Properties p = new Properties();
        p.setProperty("naming.alarm.hung", "127.0.0.1:7409");
        p.setProperty("alarm.timeout", "2000");
        Util.setEnvPropsOverride(new PropsFile(p));
        try {
            AlertServiceImpl impl = new AlertServiceImpl();
            impl.setDelegate(BESL.getClient(AlertServiceWorker.class, new ClientDelegate(), "hung"));
            long t = System.currentTimeMillis();
            impl.log(new Alarm(AlertType.BUG, "hung", null));
            impl.sendNocAlert(new NocAlert(OscAlert.DB_NO_CONNECTION_ERROR));
            // Both sends must return in under 1000 ms, half the 2000 ms timeout, so neither waited
            // for a reply.
            assertTrue(System.currentTimeMillis() - t < 1000);
        } finally {
            Util.eraseEnvPropsOverride();
            // Closing frees port 7409.
            hung.close();
        }
    }
}
