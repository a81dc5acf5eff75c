package com.evvenix.module.sns.topic;

import android.content.Context;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.MessageListBean;
import com.evvenix.module.sns.topic.bean.TopicTipListBean;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

/**
 * The user's messages: announcements, reply notices, and clearing them.
 */
public class MessageDao extends BaseDao {

    private static final String ANNOUNCEMENTS = "announcement.list";
    private static final String NOTIFICATIONS = "notification.list";

    public MessageDao(Context context) {
        super(context);
    }

    /**
     * Announcements before params[last_id] ("0" = the newest page). The newest page is kept in
     * the cache under "api=announcement.list"; with isAll a kept page answers.
     */
    public void getAssistantMessages(Map<String, String> params, int requestCode, boolean isAll) {
        request(ANNOUNCEMENTS, params, requestCode, MessageListBean.class)
                .cache(firstPageKey(ANNOUNCEMENTS, params.get("params[last_id]")), isAll).send();
    }

    /**
     * Replies to the user's topics and comments after params[last_id]. The first page is kept in
     * the cache; with flag a kept page answers.
     */
    public void getTopicListTipMessages(Map<String, String> params, int requestCode, boolean flag) {
        request(NOTIFICATIONS, params, requestCode, TopicTipListBean.class)
                .cache(firstPageKey(NOTIFICATIONS, params.get("params[last_id]")), flag).send();
    }

    /**
     * Clears the list of type ("announcement" or "notification") up to params[max_id]; the reply
     * hands back pos.
     */
    public void delMessages(Map<String, String> params, int requestCode, int pos, String type) {
        request("message.delete", params, requestCode, BaseBean.class).field("params[type]", type)
                .handBack(Integer.valueOf(pos)).send();
    }

    /**
     * The message centre's two rows, announcements and notifications, each with its newest text and
     * unread count; announcements above params[max_id] count as unread.
     */
    public void getMessageSummary(Map<String, String> params, int requestCode) {
        request("message.summary", params, requestCode, MessageListBean.class).send();
    }
}
