package com.evvenix.support.component.volley.dao;

import android.content.Context;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.ApiRequest;
import com.evvenix.support.component.volley.ResponseCallback;

import java.util.Map;

/**
 * What the DAOs share: the listener their replies go to, and requests to the server tagged with
 * the simple class name of the Context the DAO was made with.
 */
public class BaseDao {

    protected final Context mContext;
    private final String mTag;
    private ResponseCallback mListener;

    public BaseDao(Context context) {
        // Only the Application context is held, so a DAO that outlives its screen does not keep
        // that screen alive.
        mContext = context.getApplicationContext();
        // The tag is taken from the caller's context, not the Application one.
        mTag = context.getClass().getSimpleName();
    }

    public void setListener(ResponseCallback listener) {
        mListener = listener;
    }

    /**
     * A request of the caller's params, for api when they name none, answered to the listener
     * with requestCode and a bean of type.
     */
    protected ApiRequest request(String api, Map<String, String> params, int requestCode,
                                 Class<? extends BaseBean> type) {
        // The listener is read now, so a later setListener does not reach requests already built.
        ApiRequest request = new ApiRequest(mContext, params, type).callback(mListener, requestCode).tag(mTag);
        // An "api" key in the caller's params wins over the DAO's api. params must not be null
        // when api is given.
        if (api != null && !params.containsKey("api")) {
            request.field("api", api);
        }
        return request;
    }

    /** The cache key of a list's first page, or null when cursor is past it. */
    protected static String firstPageKey(String api, String cursor) {
        // A cursor of null or "0" both mean the first page. For example, "advert.list" gives
        // "api=advert.list".
        return cursor == null || "0".equals(cursor) ? "api=" + api : null;
    }
}
