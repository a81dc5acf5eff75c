package com.evvenix.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small texts kept by key in a private SharedPreferences file, such as the first page of a list
 * stored under "api=<name>". Safe on any thread.
 */
public class CacheHelper {

    private static final String PREFS = "cache";

    /** The text kept under key, or null; position is not part of the key. */
    public static String getCache(String key, int position, Context context) {
        // position is ignored, so every position reads the same entry.
        return prefs(context).getString(key, null);
    }

    public static void putCache(String key, String value, Context context) {
        // commit() writes before it returns, so a read that follows sees the value.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void deleteCache(String key, Context context) {
        // Removing a key that is not there changes nothing.
        prefs(context).edit().remove(key).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
