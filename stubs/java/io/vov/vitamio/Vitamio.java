package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for Vitamio's library set-up: the plain player of this folder decodes nothing, so there
 * are no decoders to unpack and it is always ready.
 */
public class Vitamio {

    public static boolean initialize(Context context, int rawId) {
        return true;
    }

    public static boolean isInitialized(Context context) {
        return true;
    }
}
