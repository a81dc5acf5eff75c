package com.evvenix.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no Context of its own.
 */
public class ActivityTracker {

    private static Context sAppContext;

    public static void init(Application application) {
        // Null until init or track has run, and getAppContext returns null until then.
        sAppContext = application;
    }

    public static void track(Activity activity) {
        // Replaced with the activity's application context. DownloadTaskDatabase reopens when this
        // object changes.
        sAppContext = activity.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
