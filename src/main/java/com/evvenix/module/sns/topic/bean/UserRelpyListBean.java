package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.ListBean;

/**
 * A page of the replies a user wrote.
 */
public class UserRelpyListBean extends ListBean<UserRelpyListBean.UserReplyItemBean> {

    /**
     * One reply with its topic: parent_id "0" for a reply on the topic, else the comment replied
     * to; post_last_id "0" when there is nothing to open.
     */
    public static class UserReplyItemBean {
        /**
         * Strings with no default stay null when a reply leaves them out. The topic_* fields
         * describe the topic the reply sits in.
         */
        private String user_id;
        private String user_name;
        private String avatar_url;
        private String floor;
        private String create_time;
        private String content;
        /**
         * Default "0": a reply without parent_id reads as one on the topic itself.
         */
        private String parent_id = "0";
        /**
         * Default "0": a missing post_last_id means there is nothing to open.
         */
        private String post_last_id = "0";
        private String topic_id;
        private String topic_title;
        private String topic_content;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public String getFloor() {
            return floor;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getContent() {
            return content;
        }

        public String getParent_id() {
            return parent_id;
        }

        public String getPost_last_id() {
            return post_last_id;
        }

        public String getTopic_id() {
            return topic_id;
        }

        public String getTopic_title() {
            return topic_title;
        }

        public String getTopic_content() {
            return topic_content;
        }
    }
}
