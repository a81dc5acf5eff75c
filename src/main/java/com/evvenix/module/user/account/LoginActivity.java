package com.evvenix.module.user.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.LoginBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.dao.UserRequester;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with a user name and password. On success the session keeps the server's reply and the
 * screen finishes with the int extra "from" as its result code (100 when absent), handing its start
 * extras (such as "topicid") back to the starter. A refusal shows the server's message.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

    private EditText mUsername;
    private EditText mPassword;
    private UserRequester mRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUsername = (EditText) findViewById(R.id.login_username);
        mPassword = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_submit).setOnClickListener(this);
        mRequester = new UserRequester();
        mRequester.setListener(this);
    }

    /** The api that the user name and password go to. */
    protected String api() {
        return "user.login";
    }

    @Override
    public void onClick(View v) {
        String username = mUsername.getText().toString().trim();
        // Not trimmed: spaces count as part of the password.
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtil.showToast(this, getString(R.string.user_input_empty));
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // The api comes from api(), so RegisterActivity sends the same fields to its own api.
        map.put("api", api());
        map.put("params[username]", username);
        map.put("params[password]", password);
        // This is the only request the screen makes, so onSuccess and onError do not check the
        // code.
        mRequester.login(100, map);
    }

    @Override
    public void onStart(int requestCode) {
    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        // The cast holds because login asks for a LoginBean reply.
        LoginBean.Data data = ((LoginBean) baseBean).getData();
        // Only "1" makes the session an admin; any other value, null included, does not.
        AccountManager.getInstance().getSession().login(data.getToken(), "1".equals(data.getIs_admin()),
                data.getUser());
        Bundle extras = getIntent().getExtras();
        // With no start extras an empty Bundle goes back, so the result always carries one. A
        // missing "from" gives the result code 100.
        ActivityLauncher.finishWithResult(this, getIntent().getIntExtra("from", 100),
                extras == null ? new Bundle() : extras);
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // The screen stays open, so the user can correct the input and try again.
        ToastUtil.showToast(this, error.getMessage());
    }
}
