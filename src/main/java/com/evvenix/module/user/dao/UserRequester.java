package com.evvenix.module.user.dao;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UserBean;
import com.evvenix.component.ActivityTracker;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

/**
 * User profiles and follows; the caller's params name the api.
 */
public class UserRequester extends BaseDao {

    public UserRequester() {
        super(ActivityTracker.getAppContext());
    }

    /** Asks for a profile (GET); replies a UserBean with its data. */
    public void get(int requestCode, Map<String, String> params) {
        request(null, params, requestCode, UserBean.class).get().requireData().send();
    }

    /** The logged-in user's own profile (GET); replies a UserBean with its data. */
    public void getSelf(int requestCode, Map<String, String> params) {
        request("user.getuserinfo", params, requestCode, UserBean.class).get().requireData().send();
    }

    /** A change such as a follow (POST); replies a BaseBean. */
    public void post(int requestCode, Map<String, String> params) {
        request(null, params, requestCode, BaseBean.class).send();
    }
}
