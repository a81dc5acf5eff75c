package com.evvenix.module.sns.topic.bean;

/**
 * A notice that someone replied to the user: from_type "1" on a topic (to_id is the topic), "2"
 * on a comment (to_id is the comment).
 */
public class TopicTip {

    /**
     * No field has a default, so any value a reply leaves out stays null. Only from_type "1" and
     * "2" give to_id a meaning.
     */
    private String id;
    private String from_user_id;
    private String from_username;
    private String from_user_avatar;
    private String from_type;
    private String from_floor;
    private String from_content;
    /**
     * This is a topic id or a comment id depending on from_type.
     */
    private String to_id;
    private String to_content;
    private String create_time;

    public String getId() {
        return id;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public String getFrom_username() {
        return from_username;
    }

    public String getFrom_user_avatar() {
        return from_user_avatar;
    }

    public String getFrom_type() {
        return from_type;
    }

    public String getFrom_floor() {
        return from_floor;
    }

    public String getFrom_content() {
        return from_content;
    }

    public String getTo_id() {
        return to_id;
    }

    /** Null or empty when there is nothing to quote. */
    public String getTo_content() {
        return to_content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
