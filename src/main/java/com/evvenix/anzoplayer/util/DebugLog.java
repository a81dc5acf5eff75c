package com.evvenix.anzoplayer.util;

import android.util.Log;

/**
 * The player's debug log, under one tag.
 */
public class DebugLog {

    private static final String TAG = "VideoPlayer";

    public static void log(String message) {
        // Logged at debug level under "VideoPlayer", so logcat can be filtered by that tag.
        Log.d(TAG, message);
    }
}
