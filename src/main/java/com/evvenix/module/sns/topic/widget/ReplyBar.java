package com.evvenix.module.sns.topic.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evvenix.corelib.widget.KeyboardControlEditText;
import com.evvenix.corelib.widget.WordCountWatcher;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.support.component.util.StringUtils;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.chatwidget.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The reply bar of layout reply_bar in the topic and comment screens: the input, whose word count
 * shows on the send button, and the target of the reply. Send posts the text through the DAO
 * (TopicDao.sendComment) under the host's request code; empty text sends nothing, more than 140
 * words only tells so.
 */
public class ReplyBar {

    private final Activity mActivity;
    private final KeyboardControlEditText mInput;
    private final String mParentId;
    private String mTargetParentId;
    private String mToUserId;

    /**
     * Replies go to topic topicId (null when the parent names it) as comments on parentId ("0" =
     * the topic itself) until {@link #replyTo} points them elsewhere.
     */
    public ReplyBar(final Activity activity, final TopicDao dao, final int requestCode, final String topicId,
                    String parentId) {
        mActivity = activity;
        // This is the screen's own target. reset returns to it after a replyTo is sent or dropped.
        mParentId = parentId;
        mInput = (KeyboardControlEditText) activity.findViewById(R.id.reply_input);
        TextView send = (TextView) activity.findViewById(R.id.reply_send);
        mInput.addTextChangedListener(new WordCountWatcher(send, mInput, activity));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces counts as empty and sends nothing.
                String content = mInput.getText().toString().trim();
                if (content.isEmpty()) {
                    return;
                }
                // The limit counts words as StringUtils counts them, not characters: 140 words
                // pass, 141 are refused.
                if (StringUtils.getWordCount(content) > 140) {
                    ToastUtil.showToast(activity, activity.getString(R.string.reply_too_long));
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                // Left out, rather than sent as null, when the parent comment already names the
                // topic.
                if (topicId != null) {
                    params.put("params[topic_id]", topicId);
                }
                // Always sent: either the screen's parentId or the comment set by replyTo.
                params.put("params[parent_id]", mTargetParentId);
                // Set only after replyTo named a user; reset clears it again.
                if (mToUserId != null) {
                    params.put("params[to_user_id]", mToUserId);
                }
                params.put("params[content]", content);
                dao.sendComment(params, requestCode);
            }
        });
        // Runs after mInput is found, because reset writes to it; it also sets the first reply
        // target.
        reset();
    }

    /**
     * Points the next reply at comment parentId and, for a reply to a reply, at user toUserId
     * (null for the comment's author); the hint names toUserName and the keyboard comes up.
     */
    public void replyTo(String parentId, String toUserId, String toUserName) {
        mTargetParentId = parentId;
        mToUserId = toUserId;
        mInput.setHint(mActivity.getString(R.string.reply_to_hint, toUserName));
        StatusBarUtils.showSoftInput(mInput);
    }

    /** Empties the input and points replies back at the screen's own target. */
    public void reset() {
        mInput.setText("");
        mInput.setHint(R.string.reply_hint);
        mTargetParentId = mParentId;
        mToUserId = null;
    }
}
