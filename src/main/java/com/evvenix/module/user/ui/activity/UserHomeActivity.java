package com.evvenix.module.user.ui.activity;

import android.os.Bundle;

import com.evvenix.module.user.ui.fragment.UserFragment;
import com.evvenix.ui.BaseActivity;

/**
 * A user's home page (extra "user_id"): the user page in its other-user mode, which draws its own
 * banner with a back button.
 */
public class UserHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hiddenAcitonBar();
        // Only on a first create. After recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("user_id", getIntent().getStringExtra("user_id"));
            args.putBoolean("is_personal_center", false);
            UserFragment fragment = new UserFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
