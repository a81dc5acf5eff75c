package com.evvenix.support.component.util;

import android.app.Activity;
import android.content.Context;

/**
 * Screen size and dp conversion; each method reads the display metrics of the Context it is given.
 */
public class DensityUtil {

    /**
     * Kept for the screens that call it first: there is nothing to remember, as every method reads
     * the metrics of its own Context.
     */
    public static void init(Context context) {
    }

    public static int getScreenWidth(Activity activity) {
        // Pixels in the current orientation, so the value changes on rotation.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dipToPx(Context context, float dp) {
        // At density 2.0, 1.25dp is 2.5 px, which rounds to 3.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
