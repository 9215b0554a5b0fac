/*
 * Kinds of NOC alert; each NocAlert is built around one.
 */
package com.d2.util.log.noc;

public enum OscAlert {
    DB_NO_CONNECTION_ERROR
}
