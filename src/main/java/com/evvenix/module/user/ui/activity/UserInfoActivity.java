/*
 * Screen that fills two fields from the session's user and, through the form() override, sends
 * their trimmed text as the "user.setuserinfo" call; successText() supplies the message shown for
 * a successful save.
 */
package com.evvenix.module.user.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.UserBean;
import com.evvenix.module.user.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the logged-in user's nickname and signature; the personal centre shows them when it next
 * resumes.
 */
public class UserInfoActivity extends PostFormActivity {

    private EditText mNickname;
    private EditText mSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        mNickname = (EditText) findViewById(R.id.user_info_nickname);
        mSignature = (EditText) findViewById(R.id.user_info_signature);
        // The fields start with the current values, so a field the user leaves alone is sent again
        // unchanged.
        UserBean.UserMasterBean user = AccountManager.getInstance().getSession().getUserInfo();
        mNickname.setText(user.getNickName());
        mSignature.setText(user.getSignature());
        // The activity itself is the listener; its onClick comes from the parent class.
        findViewById(R.id.user_info_save).setOnClickListener(this);
    }

    @Override
    protected Map<String, String> form() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("api", "user.setuserinfo");
        // Both fields go every time, so clearing one sends an empty value rather than leaving the
        // field out.
        map.put("params[nickName]", mNickname.getText().toString().trim());
        map.put("params[signature]", mSignature.getText().toString().trim());
        return map;
    }

    @Override
    protected int successText() {
        return R.string.save_success;
    }
}
