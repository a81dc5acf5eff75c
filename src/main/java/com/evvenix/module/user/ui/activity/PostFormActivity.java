package com.evvenix.module.user.ui.activity;

import android.view.View;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.dao.UserRequester;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;

import java.util.Map;

/**
 * A screen whose button posts its form to the server, then says so and closes; a refusal shows the
 * server's message.
 */
abstract class PostFormActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

    /** The api and params to post. */
    protected abstract Map<String, String> form();

    /** The string shown after the server took the form. */
    protected abstract int successText();

    @Override
    public void onClick(View v) {
        // A new requester is made on every tap, so each tap posts the form again, always under
        // code 100.
        UserRequester requester = new UserRequester();
        requester.setListener(this);
        requester.post(100, form());
    }

    @Override
    public void onStart(int requestCode) {
    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        ToastUtil.showToast(this, getString(successText()));
        // Closes only after success; an error leaves the form open for another try.
        finish();
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        ToastUtil.showToast(this, error.getMessage());
    }
}
