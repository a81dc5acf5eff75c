/*
 * Passes debug messages with their tag straight to Log.d.
 */
package com.evvenix.component.utils;

import android.util.Log;

public class DebugLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
