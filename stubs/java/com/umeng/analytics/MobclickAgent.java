package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Umeng's analytics agent, whose SDK can't be had: it sends nothing and records the
 * pages, resumes, pauses and events it is told of in memory for the life of the process.
 */
public class MobclickAgent {

    private static final List<String> sRecords = Collections.synchronizedList(new ArrayList<String>());

    /** Nothing to fetch: there is no online configuration. */
    public static void updateOnlineConfig(Context context) {
    }

    public static void onPageStart(String page) {
        sRecords.add("page_start " + page);
    }

    public static void onPageEnd(String page) {
        sRecords.add("page_end " + page);
    }

    public static void onResume(Context context) {
        sRecords.add("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        sRecords.add("pause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        sRecords.add("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        sRecords.add("event " + eventId + " " + new TreeMap<String, String>(attributes));
    }

    /** What was recorded so far, oldest first, as "event &lt;id&gt;", "page_start &lt;page&gt;" and so on. */
    public static List<String> getRecords() {
        synchronized (sRecords) {
            return new ArrayList<String>(sRecords);
        }
    }
}
