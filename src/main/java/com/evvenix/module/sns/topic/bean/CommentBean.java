package com.evvenix.module.sns.topic.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a topic, with the replies under it.
 */
public class CommentBean {

    private String id;
    private String user_id;
    /**
     * These "" defaults back the never-null getters for name and content.
     */
    private String user_name = "";
    private String avatar_url;
    private String create_time;
    private String content = "";
    private String is_lz;
    private String is_up;
    private String good_count;
    private String comment_count;
    private String floor;
    private String to_user_id;
    private String to_user_name;
    private String to_user_is_first_floor;
    private List<CommentBean> comments;
    /**
     * transient, so it is not part of the serialized form; it is set only in code.
     */
    private transient boolean emptyView;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    /** Never null. */
    public String getUser_name() {
        return user_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getCreate_time() {
        return create_time;
    }

    /** HTML, never null. */
    public String getContent() {
        return content;
    }

    /** "1" when written by the topic's author. */
    public String getIs_lz() {
        return is_lz;
    }

    /**
     * "0" is read as no up vote, and TopicDetailActivity flips it between "0" and "1".
     */
    public String getIs_up() {
        return is_up;
    }

    public void setIs_up(String is_up) {
        this.is_up = is_up;
    }

    /**
     * A decimal integer string; it is parsed with Integer.parseInt when a vote changes it.
     */
    public String getGood_count() {
        return good_count;
    }

    public void setGood_count(String good_count) {
        this.good_count = good_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getFloor() {
        return floor;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public String getTo_user_name() {
        return to_user_name;
    }

    /** "1" when the user replied to is the topic's author. */
    public String getTo_user_is_first_floor() {
        return to_user_is_first_floor;
    }

    /** Never null. */
    public List<CommentBean> getComments() {
        // The list is created once and kept, so rows added to the returned list stay on the bean.
        if (comments == null) {
            comments = new ArrayList<CommentBean>();
        }
        return comments;
    }

    /** Whether this is the placeholder row of an empty list, set on the phone. */
    public boolean isEmptyView() {
        return emptyView;
    }

    public void setEmptyView(boolean emptyView) {
        this.emptyView = emptyView;
    }
}
