/*
 * Holds one user's profile as the reply's data; every profile field has a getter and only
 * attented_user can be changed, so a caller can update it in place on a held profile. Counts such
 * as fans and attentions are strings, so they must be parsed before any arithmetic.
 */
package com.evvenix.bean;

/**
 * A user's profile reply.
 */
public class UserBean extends BaseBean {

    /**
     * Null when the reply carried no profile.
     */
    private UserMasterBean data;

    public UserMasterBean getData() {
        return data;
    }

    public static class UserMasterBean {
        private String user_id;
        private String nickName;
        private String avatar;
        private String gamecard;
        private String signature;
        private String fans;
        private String attentions;
        private String user_reply;
        private String user_topic;
        private String user_fav;
        /**
         * An int, so 0 when never set.
         */
        private int sex;
        private String birth;
        private String attented_user;

        public String getUser_id() {
            return user_id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGamecard() {
            return gamecard;
        }

        public String getSignature() {
            return signature;
        }

        public String getFans() {
            return fans;
        }

        public String getAttentions() {
            return attentions;
        }

        public String getUser_reply() {
            return user_reply;
        }

        public String getUser_topic() {
            return user_topic;
        }

        public String getUser_fav() {
            return user_fav;
        }

        public int getSex() {
            return sex;
        }

        public String getBirth() {
            return birth;
        }

        public String getAttented_user() {
            return attented_user;
        }

        /**
         * The only setter; it changes this object only and sends nothing to the server.
         */
        public void setAttented_user(String attented_user) {
            this.attented_user = attented_user;
        }
    }
}
