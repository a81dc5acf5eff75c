package com.evvenix.module.sns.topic;

import android.content.Context;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BaseObjectBean;
import com.evvenix.module.sns.topic.bean.CommentListBean;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
import com.evvenix.module.sns.topic.bean.TopicContentBean;
import com.evvenix.module.sns.topic.bean.TopicLabelListBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.support.component.volley.ApiRequest;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.io.File;
import java.util.Map;

/**
 * Topics on the server: the square feed, recommendations, labels, search, votes, deletes,
 * posting with uploaded pictures, and a topic's detail with its comments and replies.
 */
public class TopicDao extends BaseDao {

    private static final String SQUARE_LIST = "topic.squarelist";

    public TopicDao(Context context) {
        super(context);
    }

    /**
     * The square feed after params[lastId] ("0" = first page). The first page is kept in the
     * cache; a first load (isShowLoading) is answered from it when there is one.
     */
    public void getSquareList(Map<String, String> params, int requestCode, boolean isShowLoading) {
        request(SQUARE_LIST, params, requestCode, TopicListBean.class)
                .cache(firstPageKey(SQUARE_LIST, params.get("params[lastId]")), isShowLoading).send();
    }

    /** Fetches the square list's first page into the cache, telling no listener. */
    public void updateSquareCache(Map<String, String> params) {
        request(SQUARE_LIST, params, 0, TopicListBean.class).callback(null, 0)
                .cache(firstPageKey(SQUARE_LIST, params.get("params[lastId]")), false).send();
    }

    /** Recommended topics of label params[tagId] ("0" = all) after params[lastId]. */
    public void getRecommendList(Map<String, String> params, int requestCode, boolean isShowLoadingView) {
        request("topic.recommendlist", params, requestCode, TopicListBean.class).send();
    }

    /** The labels of params[alias]. */
    public void getTopicLabelsList(Map<String, String> params, int requestCode, boolean isShowLoadingView) {
        request("topic.labels", params, requestCode, TopicLabelListBean.class).send();
    }

    /** Topics whose title holds params[keyword], after params[last_id]. */
    public void searchTopics(Map<String, String> params, int requestCode) {
        request("topic.search", params, requestCode, TopicListBean.class).send();
    }

    /**
     * Sets (add) or takes back the user's vote params[action] ("0" up, "1" down) on a topic
     * (params[target_type] "0") or a comment ("1"); the reply hands back ActionParam(pos, action).
     */
    public void upTopic(Map<String, String> params, int requestCode, int pos, int action, boolean add) {
        request("topic.vote", params, requestCode, BaseBean.class).field("params[add]", add ? "1" : "0")
                .handBack(new ActionParam(pos, action)).send();
    }

    /** Vote counts of params[topicId] and the user's own votes. */
    public void fetchTopicActions(Map<String, String> params, int requestCode, boolean isShowLoading, boolean flag) {
        request("topic.actions", params, requestCode, TopicActionBean.class).send();
    }

    /** Deletes topic params[id]; the reply hands back pos. */
    public void delTopic(Map<String, String> params, int requestCode, int pos) {
        request("topic.delete", params, requestCode, BaseBean.class).handBack(Integer.valueOf(pos)).send();
    }

    /** The detail of topic params[topic_id]. */
    public void getTopicDetail(Map<String, String> params, int requestCode) {
        request("topic.detail", params, requestCode, TopicContentBean.class).send();
    }

    /** Comments of topic params[topic_id] from the floor after params[last_floor], with their first replies. */
    public void getComments(Map<String, String> params, int requestCode) {
        request("comment.list", params, requestCode, CommentListBean.class).send();
    }

    /** Comment params[comment_id] followed by all its replies. */
    public void getCommentReplies(Map<String, String> params, int requestCode) {
        request("comment.replies", params, requestCode, CommentListBean.class).send();
    }

    /**
     * Posts params[content] on topic params[topic_id] (params[parent_id] "0") or as a reply to
     * comment params[parent_id], to params[to_user_id] when replying to a reply.
     */
    public void sendComment(Map<String, String> params, int requestCode) {
        request("comment.send", params, requestCode, BaseBean.class).send();
    }

    /** Deletes comment or reply params[id]; the reply hands back pos. */
    public void delComment(Map<String, String> params, int requestCode, int pos) {
        request("comment.delete", params, requestCode, BaseBean.class).handBack(Integer.valueOf(pos)).send();
    }

    /** Uploads a picture for a post; replies a BaseObjectBean with its id. */
    public void upLoadImage(int requestCode, File file, Map<String, String> params, String tag) {
        request("attachment.upload", params, requestCode, BaseObjectBean.class).file(file).tag(tag).send();
    }

    /** Posts params[title], params[content] and the uploads params[image_ids][i]. */
    public void sendTopic(Map<String, String> params, int requestCode) {
        request("topic.send", params, requestCode, BaseBean.class).send();
    }

    public void cancelRequest(String tag) {
        ApiRequest.cancelAll(tag);
    }

    /** The row and the vote (0 up, 1 down) an upTopic reply is for. */
    public static class ActionParam {
        public int pos;
        public int action;

        public ActionParam(int pos, int action) {
            this.pos = pos;
            this.action = action;
        }
    }
}
