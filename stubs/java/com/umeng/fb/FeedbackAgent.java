package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Umeng's feedback agent, whose service can't be had: opens the stand-in's own plain
 * feedback screen, FeedbackActivity.
 */
public class FeedbackAgent {

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
