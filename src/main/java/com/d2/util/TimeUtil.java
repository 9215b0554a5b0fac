package com.d2.util;

public class TimeUtil {
    /** Drops the millisecond part. */
    public static long truncateMillis(long t) {
        // A negative t has a negative remainder, so it rounds toward zero: -1500 gives -1000.
        return t - t % 1000;
    }
}
