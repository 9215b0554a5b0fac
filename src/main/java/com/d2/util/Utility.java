package com.d2.util;

public class Utility {
    /** Sleeps; an interrupt ends the sleep and sets the flag again. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** Null-safe equals. */
    public static boolean equals(Object a, Object b) {
        // Two nulls are equal.
        return a == null ? b == null : a.equals(b);
    }
}
