package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's LibsChecker: the plain player of this folder needs no native library, so
 * the check always passes.
 */
public class LibsChecker {

    public static boolean checkVitamioLibs(Activity activity, int requestCode) {
        return Vitamio.isInitialized(activity);
    }
}
