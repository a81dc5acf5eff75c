package com.evvenix.viewtemplet.bean;

/**
 * The rows of an "alistviewthree" template, an album: a topic each.
 */
public class AListViewThreeBean {

    public static class AListViewThreeItemBean {
        private String id;
        private String title;
        /**
         * Both defaults keep has_video and image_count at "0" when the JSON omits them. The values
         * stay strings, so compare them with equals, not ==.
         */
        private String has_video = "0";
        private String image_count = "0";
        private String user_name;
        private String publish_time;
        /**
         * good_count and comment_count are strings as received and null when absent; parse them
         * before any arithmetic.
         */
        private String good_count;
        private String comment_count;

        /** The topic's id. */
        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /** "0" when the topic has no video. */
        public String getHas_video() {
            return has_video;
        }

        /** "0" when the topic has no pictures. */
        public String getImage_count() {
            return image_count;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getPublish_time() {
            return publish_time;
        }

        public String getGood_count() {
            return good_count;
        }

        public String getComment_count() {
            return comment_count;
        }
    }
}
