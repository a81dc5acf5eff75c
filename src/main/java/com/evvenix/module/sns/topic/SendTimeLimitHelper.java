package com.evvenix.module.sns.topic;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * The shortest time between two posts of one kind (0 = a topic), kept in memory: a started
 * countdown blocks sending until it runs out or is reset.
 */
public class SendTimeLimitHelper {

    /** The same interval as the server's. */
    private static final long LIMIT_MILLIS = 30 * 1000L;

    private static final SendTimeLimitHelper INSTANCE = new SendTimeLimitHelper();

    /** kind -> elapsedRealtime at which its limit ends */
    private final Map<Integer, Long> mLimitEnds = new HashMap<Integer, Long>();

    public static SendTimeLimitHelper getInstance() {
        return INSTANCE;
    }

    public boolean isSendTopicEnable() {
        Long end = mLimitEnds.get(0);
        return end == null || SystemClock.elapsedRealtime() >= end;
    }

    public void countdownLimitTime(int kind) {
        mLimitEnds.put(kind, SystemClock.elapsedRealtime() + LIMIT_MILLIS);
    }

    public void resetLimitTime(int kind) {
        mLimitEnds.remove(kind);
    }
}
