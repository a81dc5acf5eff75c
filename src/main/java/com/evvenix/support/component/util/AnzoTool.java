package com.evvenix.support.component.util;

import android.content.Context;

/**
 * A value that UmengHelper.getCachedString caches. Nothing gives it a meaning, so there is none.
 */
public class AnzoTool {

    public static String test(Context context) {
        // Always null, so every caller has to cope with a null value.
        return null;
    }
}
