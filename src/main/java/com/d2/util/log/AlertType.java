/*
 * Alarm kinds: GlobalLog.lan raises NOISE and GlobalLog.lab raises BUG.
 */
package com.d2.util.log;

public enum AlertType {
    NOISE, BUG
}
