package com.evvenix.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One message: an announcement of type "textlink" (text and a link) or "image" (entries with
 * pictures), or a notification with title and content.
 */
public class MessageBean {

    /**
     * Field names follow the keys of the reply.
     */
    private String id;
    private String type;
    /**
     * Kept as the string sent in the reply, not parsed.
     */
    private String create_time;
    private String text;
    private LinkBean link;
    private List<MessageDataBean> data;
    private String title;
    private String content;
    private String unread;

    /** Set on the phone: whether the row shows its unread tip. */
    public transient boolean isShowTip;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getText() {
        return text;
    }

    /** May be null. */
    public LinkBean getLink() {
        return link;
    }

    /** Never null. */
    public List<MessageDataBean> getData() {
        // Created on first call, and the same list is returned on every later call.
        if (data == null) {
            data = new ArrayList<MessageDataBean>();
        }
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUnread() {
        return unread;
    }

    /**
     * Where a message leads: type "0" topic id, "2" comment id, "3" view-template id, "100" or
     * "101" a URL, in data; text is the link's label.
     */
    public static class LinkBean {
        private String text;
        private String type;
        /**
         * An id or a URL, depending on type, so its reading must follow type.
         */
        private String data;

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }

        public String getData() {
            return data;
        }
    }
}
