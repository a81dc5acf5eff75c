package com.evvenix.support.component.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user; any Context will do.
 */
public class ToastUtil {

    public static void showToast(Context context, String text) {
        // The application context keeps the toast from holding an activity that may close first.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A failure message, shown longer than a plain toast.
     */
    public static void showError(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }
}
