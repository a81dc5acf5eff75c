package com.evvenix.module.sns.topic;

import android.os.SystemClock;

/**
 * The shortest time between two topics, kept in memory: a started countdown blocks sending until
 * it runs out or is reset.
 */
public class SendTimeLimitHelper {

    /** The same interval as the server's. */
    private static final long LIMIT_MILLIS = 30 * 1000L;

    private static final SendTimeLimitHelper INSTANCE = new SendTimeLimitHelper();

    /** elapsedRealtime at which the limit ends */
    private long mLimitEnd;

    public static SendTimeLimitHelper getInstance() {
        return INSTANCE;
    }

    public boolean isSendTopicEnable() {
        return SystemClock.elapsedRealtime() >= mLimitEnd;
    }

    public void countdownLimitTime(int kind) {
        mLimitEnd = SystemClock.elapsedRealtime() + LIMIT_MILLIS;
    }

    public void resetLimitTime(int kind) {
        mLimitEnd = 0;
    }
}
