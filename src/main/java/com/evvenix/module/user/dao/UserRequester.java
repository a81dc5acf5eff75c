package com.evvenix.module.user.dao;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.LoginBean;
import com.evvenix.bean.UserBean;
import com.evvenix.bean.UserListBean;
import com.evvenix.component.ActivityTracker;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

/**
 * User profiles and follows; the caller's params name the api.
 */
public class UserRequester extends BaseDao {

    public UserRequester() {
        // The requester is built on the app context rather than on a screen's context.
        super(ActivityTracker.getAppContext());
    }

    /** Asks for a profile (GET); replies a UserBean with its data. */
    public void get(int requestCode, Map<String, String> params) {
        request(null, params, requestCode, UserBean.class).get().requireData().send();
    }

    /** The logged-in user's own profile (GET); replies a UserBean with its data. */
    public void getSelf(int requestCode, Map<String, String> params) {
        request(null, params, requestCode, UserBean.class).get().requireData().send();
    }

    /** Logs in (POST); replies a LoginBean. */
    public void login(int requestCode, Map<String, String> params) {
        // With no get() call this request is a POST, so the name and password go in the request
        // body.
        request(null, params, requestCode, LoginBean.class).requireData().send();
    }

    /** A list of users such as fans (GET); replies a UserListBean. */
    public void getUsers(int requestCode, Map<String, String> params) {
        // Unlike the profile calls, this one has no requireData.
        request(null, params, requestCode, UserListBean.class).get().send();
    }

    /** A change such as a follow (POST); replies a BaseBean. */
    public void post(int requestCode, Map<String, String> params) {
        // Without get() this request is a POST.
        request(null, params, requestCode, BaseBean.class).send();
    }
}
