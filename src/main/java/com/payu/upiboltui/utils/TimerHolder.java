/*
 * Keeps one process-wide, mutable start time, which reads 0 until something sets it.
 */
package com.payu.upiboltui.utils;

public abstract class TimerHolder {

    public static long startTime;
}
