package com.evvenix.support.component.volley;

import com.evvenix.bean.BaseBean;

/**
 * Hears how a DAO request goes, always on the main thread: onStart before it is sent, then either
 * onSuccess with the parsed reply or onError. requestCode is the one the caller passed.
 */
public interface ResponseCallback {

    void onStart(int requestCode);

    void onSuccess(int requestCode, BaseBean result);

    /**
     * The error comes first here, unlike the requestCode-first order of the other two methods.
     */
    void onError(VolleyError error, int requestCode);
}
