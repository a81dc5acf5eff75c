package com.evvenix.support.component.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts and closes screens with explicit intents; a Bundle goes along as the intent's extras.
 */
public class ActivityLauncher {

    public static void startActivity(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    public static void startActivity(Activity activity, Class<?> target, Bundle extras) {
        // putExtras copies the bundle's entries into the intent.
        activity.startActivity(new Intent(activity, target).putExtras(extras));
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> target, int requestCode) {
        // The result comes back to this activity's onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(activity, target), requestCode);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Closes the screen, handing the result code and the Bundle as extras back to its starter.
     */
    public static void finishWithResult(Activity activity, int resultCode, Bundle extras) {
        // setResult must come before finish, or the starter won't receive this result.
        activity.setResult(resultCode, new Intent().putExtras(extras));
        activity.finish();
    }
}
