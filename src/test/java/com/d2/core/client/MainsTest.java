/*
 * Runs the main methods of Country, Locale and SiteRefererLocale in this JVM with System.out and
 * System.err captured, then checks the captured text.
 */
package com.d2.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The three value-type mains, run as the README starts them. */
public class MainsTest {

    /** Runs main with System.out and System.err caught; returns what they got. */
    interface Main {
        /**
         * Lets a main call be passed as a lambda that may throw checked exceptions.
         */
        void run() throws Exception;
    }

    private static String[] run(Main m) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try {
            m.run();
        } finally {
            // The original streams come back in finally, so a failing main still leaves the JVM
            // printing normally.
            System.setOut(out);
            System.setErr(err);
        }
        // Index 0 holds stdout and index 1 stderr, both decoded with the platform charset.
        return new String[] {o.toString(), e.toString()};
    }

    @Test
    public void countryMainListsUsFirstThenByName() throws Exception {
        String[] lines = run(() -> Country.main(new String[0]))[0].split("\n");
        // split drops a trailing empty string, so 230 counts the printed lines and not the final
        // newline.
        assertEquals(230, lines.length);
        assertEquals("Country[US,USA,840,United States of America]", lines[0]);
        assertEquals("Country[AF,AFG,4,Afghanistan]", lines[1]);
        String all = String.join("\n", lines);
        assertTrue(!all.contains("Country[CU,") && !all.contains("Country[UK,"));
    }

    @Test
    public void localeMainResolvesWithoutStackTrace() throws Exception {
        String[] r = run(() -> Locale.main(new String[0]));
        // Both streams must be empty, so any stack trace printed on stderr fails the test.
        assertEquals("", r[0] + r[1]);
    }

    @Test
    public void siteRefererLocaleMainPrintsSevenLookups() throws Exception {
        String[] lines = run(() -> SiteRefererLocale.main(new String[0]))[0].split("\n");
        assertEquals(7, lines.length);
        for (String l : lines) {
            assertTrue(l, l.startsWith("(getBy") && l.contains("Country[US,USA,840,"));
        }
    }
}
