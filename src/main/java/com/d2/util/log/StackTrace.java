/*
 * Returns what printStackTrace would print, causes included, as one String.
 */
package com.d2.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTrace {
    public static String getTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
