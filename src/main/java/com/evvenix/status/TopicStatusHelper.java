package com.evvenix.status;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which topics the user has opened, kept across starts; the recommend and square lists colour
 * their titles by it.
 */
public class TopicStatusHelper {

    private static final String PREFS = "topic_status";

    /** The opened ones among topicIds, each mapped to true; unopened ids are left out. */
    public static Map<String, Boolean> getTopicStatusMap(Context context, List<String> topicIds) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Map<String, Boolean> opened = new HashMap<String, Boolean>();
        for (String id : topicIds) {
            // Only the key's presence counts, not its stored value.
            if (prefs.contains(id)) {
                opened.put(id, true);
            }
        }
        return opened;
    }

    public static void addTopicStatus(Context context, String topicId) {
        // commit writes synchronously, so the mark is stored before this returns. Marking a topic
        // twice rewrites the same key.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(topicId, true).commit();
    }
}
