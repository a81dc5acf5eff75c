package com.evvenix.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evvenix.bean.UserBean;
import com.evvenix.component.ActivityTracker;
import com.evvenix.corelib.ui.WebPlayActivity;
import com.evvenix.module.sns.topic.activity.UserTopicActivity;
import com.evvenix.module.sns.topic.activity.UserCommentActivity;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.module.user.ui.activity.UserHomeActivity;
import com.evvenix.viewtemplet.ViewTemplateActivity;
import com.google.gson.Gson;

/**
 * The account: the logged-in session, the router that opens pages by code, and the module that opens
 * a user's own content.
 */
public class AccountManager {

    /**
     * Created on the first getInstance() call, then shared for the rest of the process.
     */
    private static AccountManager sInstance;

    private final Session mSession;
    private final PageRouter mPageRouter = new PageRouter();
    private final UserContentModule mUserContentModule = new UserContentModule();

    private AccountManager(Context context) {
        mSession = new Session(context);
    }

    /**
     * Synchronized so that two first callers can't create two Sessions over the same prefs.
     * ActivityTracker must be initialised before this.
     */
    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager(ActivityTracker.getAppContext());
        }
        return sInstance;
    }

    public Session getSession() {
        return mSession;
    }

    public PageRouter getPageRouter() {
        return mPageRouter;
    }

    public UserContentModule getUserContentModule() {
        return mUserContentModule;
    }

    /**
     * Returns a new HtmlConfig on each call. It reads the session live, so the option follows
     * login and logout.
     */
    public HtmlConfig getHtmlConfig() {
        return new HtmlConfig();
    }

    /** How topic HTML is formatted for the reader: the option is the reader's id, null logged out. */
    public class HtmlConfig {

        public String getFormatOption() {
            return mSession.getUserId();
        }
    }

    /**
     * The logged-in user, kept in SharedPreferences from the server's login reply. Logged out, every
     * query answers false or null.
     */
    public static class Session {

        private static final String PREFS = "account";
        private static final String KEY_USER_ID = "user_id";
        private static final String KEY_TOKEN = "token";
        private static final String KEY_ADMIN = "is_admin";
        private static final String KEY_USER_INFO = "user_info";

        private final SharedPreferences mPrefs;
        private final Gson mGson = new Gson();
        /**
         * A cached copy of KEY_USER_INFO, read once at construction. It is kept while logged out,
         * but getUserInfo hides it then.
         */
        private UserBean.UserMasterBean mUserInfo;

        Session(Context context) {
            mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // With nothing stored, Gson gives null for the null string, so mUserInfo starts as
            // null.
            mUserInfo = mGson.fromJson(mPrefs.getString(KEY_USER_INFO, null), UserBean.UserMasterBean.class);
        }

        public boolean isLoggedIn() {
            // The token alone decides login: without it the session counts as logged out, whatever
            // else is stored.
            return mPrefs.getString(KEY_TOKEN, null) != null;
        }

        /** An admin may delete anyone's items. */
        public boolean isAdmin() {
            // The admin flag counts only while logged in.
            return isLoggedIn() && mPrefs.getBoolean(KEY_ADMIN, false);
        }

        public boolean hasUserInfo() {
            return getUserInfo() != null;
        }

        public UserBean.UserMasterBean getUserInfo() {
            return isLoggedIn() ? mUserInfo : null;
        }

        public void setUserInfo(UserBean.UserMasterBean userInfo) {
            mUserInfo = userInfo;
            // commit() writes before returning, so the value is on disk once this call ends.
            mPrefs.edit().putString(KEY_USER_INFO, mGson.toJson(userInfo)).commit();
        }

        /** The logged-in user's id, null when logged out. */
        public String getUserId() {
            return isLoggedIn() ? mPrefs.getString(KEY_USER_ID, null) : null;
        }

        /** What the server knows the logged-in user by, null when logged out. */
        public String getToken() {
            return mPrefs.getString(KEY_TOKEN, null);
        }

        /**
         * userInfo must not be null, since its user id becomes KEY_USER_ID. All four keys go in
         * one commit, so a reader never finds a token without its id.
         */
        public void login(String token, boolean admin, UserBean.UserMasterBean userInfo) {
            mUserInfo = userInfo;
            mPrefs.edit().putString(KEY_USER_ID, userInfo.getUser_id()).putString(KEY_TOKEN, token)
                    .putBoolean(KEY_ADMIN, admin).putString(KEY_USER_INFO, mGson.toJson(userInfo)).commit();
        }

        public void logout() {
            mUserInfo = null;
            // clear() drops every key of the "account" file, not just the keys that login writes.
            mPrefs.edit().clear().commit();
        }
    }

    /**
     * Opens pages by code: 0 login, 1 a user's home page ("user_id"), 2 a web page ("url"), 103 a
     * view-template page ("VIEWTEMPLET_PARAM_ID"). The Bundle goes to the page as its extras.
     */
    public static class PageRouter {

        /**
         * An unknown code does nothing: no screen starts and no error is raised.
         */
        public void openPage(Activity activity, int pageCode, Bundle args) {
            Intent intent = intentOf(activity, pageCode, args);
            if (intent != null) {
                activity.startActivity(intent);
            }
        }

        /**
         * The result comes back to the activity's onActivityResult under requestCode. An unknown
         * code starts nothing.
         */
        public void gotoPageForResult(Activity activity, int pageCode, Bundle args, int requestCode) {
            Intent intent = intentOf(activity, pageCode, args);
            if (intent != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        }

        /**
         * Returns null for an unknown code. args may be null, and the page then gets no extras.
         */
        private static Intent intentOf(Activity activity, int pageCode, Bundle args) {
            Class<?> page = pageOf(pageCode);
            if (page == null) {
                return null;
            }
            Intent intent = new Intent(activity, page);
            if (args != null) {
                intent.putExtras(args);
            }
            return intent;
        }

        /** The screen behind a code. */
        private static Class<?> pageOf(int pageCode) {
            switch (pageCode) {
                case 0:
                    return LoginActivity.class;
                case 1:
                    return UserHomeActivity.class;
                case 2:
                    return WebPlayActivity.class;
                case 103:
                    return ViewTemplateActivity.class;
                default:
                    return null;
            }
        }
    }

    /**
     * Opens a user's content: 1 their topics or favourites, 2 their replies; the Bundle ("user_id",
     * "type", "count") goes as extras.
     */
    public static class UserContentModule {

        /**
         * An unknown code starts nothing. Unlike PageRouter, this passes args to putExtras without
         * a null check.
         */
        public void startActivity(Activity activity, int code, Bundle args) {
            Class<?> page = pageOf(code);
            if (page != null) {
                activity.startActivity(new Intent(activity, page).putExtras(args));
            }
        }

        /** The screen behind a code. */
        private static Class<?> pageOf(int code) {
            switch (code) {
                case 1:
                    return UserTopicActivity.class;
                case 2:
                    return UserCommentActivity.class;
                default:
                    return null;
            }
        }
    }
}
