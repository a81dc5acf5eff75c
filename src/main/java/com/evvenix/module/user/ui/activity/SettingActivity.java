/*
 * Wires three setting rows to one click handler, which tells them apart by view id. The log-out
 * row is hidden when the session is not logged in.
 */
package com.evvenix.module.user.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.evvenix.UmengHelper;
import com.evvenix.account.AccountManager;
import com.evvenix.module.user.R;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.ui.BaseActivity;

/**
 * Settings: check for updates, feedback, and, logged in, log out (result 200).
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_check_update).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        View logout = findViewById(R.id.setting_logout);
        logout.setOnClickListener(this);
        if (!AccountManager.getInstance().getSession().isLoggedIn()) {
            logout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_check_update) {
            // Update check and feedback are handed to UmengHelper and leave this screen open.
            UmengHelper.checkUpdateManually(this);
        } else if (id == R.id.setting_feedback) {
            UmengHelper.openFeedback(this);
        } else if (id == R.id.setting_logout) {
            // The session is ended before the screen finishes with result 200, so the starter
            // already sees the logged-out state when it reads the result.
            AccountManager.getInstance().getSession().logout();
            ActivityLauncher.finishWithResult(this, 200, new Bundle());
        }
    }
}
