/*
 * Debounces taps with one process-wide timestamp of the last accepted click, guarded by the class
 * lock.
 */
package com.android.common.utils;

import android.os.SystemClock;

/** Small common checks. */
public class CommonUtils {
    private static long lastClickTime;

    /** True when a click comes within 500 ms of the last one that was let through. */
    public static boolean isFastClick() {
        return isFastClick(500L);
    }

    /** True when a click comes within interval ms after the last one that was let through. */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // A zero timestamp means no click has been accepted yet, so the first click is always let
        // through.
        if (lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < interval) {
            return true;
        }
        // Only accepted clicks move the timestamp, so a burst is measured from its first tap: with
        // 500 ms, taps at 0, 300 and 600 ms give false, true, false.
        lastClickTime = now;
        return false;
    }
}
