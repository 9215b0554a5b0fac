/*
 * Integer codes for the date units that dateDiffFunc and dateAddFunc implementations switch on.
 */
package com.d2.db.core;

public class DbOpsDef {

    public static final int DATEPART_YEAR = 1;
    public static final int DATEPART_MONTH = 2;
    public static final int DATEPART_DAY = 3;
    public static final int DATEPART_HOUR = 4;
    public static final int DATEPART_MINUTE = 5;
    public static final int DATEPART_SECOND = 6;

}
