package com.d2.io.ssl;

import com.d2.util.log.GlobalLog;

/** Log of the SSL classes; the class also names their log category. */
public class SSLL
{
    public static void lm(String s)
    {
        // Forwards to GlobalLog; nothing is added to the text.
        GlobalLog.lm(s);
    }

    public static void lh(String s)
    {
        GlobalLog.lh(s);
    }
}
