package com.evvenix.bean;

/**
 * The reply of a login or a registration: the session's token, whether the user is an admin ("1")
 * and the user's own profile.
 */
public class LoginBean extends BaseBean {

    private Data data;

    /**
     * Null when the reply had no data.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        /**
         * Kept as a string; the user is an admin only when it equals "1".
         */
        private String is_admin;
        private UserBean.UserMasterBean user;

        public String getToken() {
            return token;
        }

        public String getIs_admin() {
            return is_admin;
        }

        public UserBean.UserMasterBean getUser() {
            return user;
        }
    }
}
