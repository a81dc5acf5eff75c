package com.evvenix.module.sns.topic;

import android.content.Context;

import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.module.sns.topic.bean.UserRelpyListBean;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

/**
 * What a user wrote: their replies, page by page, and their topics or favourites.
 */
public class UserUgcDao extends BaseDao {

    public UserUgcDao(Context context) {
        super(context);
    }

    /** Page page (from 1) of the replies by params[userid]. */
    public void getUserReplyList(int requestCode, int page, Map<String, String> params, boolean isRefresh) {
        request("user.mypost", params, requestCode, UserRelpyListBean.class)
                .field("params[page]", String.valueOf(page)).send();
    }

    /**
     * The topics of params[userid] (params[type] my_topic or other_topic) or its favourites (fav),
     * after params[last_id].
     */
    public void getUserTopicList(Map<String, String> params, int requestCode) {
        request("user.mytopic", params, requestCode, TopicListBean.class).send();
    }
}
