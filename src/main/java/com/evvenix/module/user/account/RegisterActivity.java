package com.evvenix.module.user.account;

import android.os.Bundle;
import android.widget.Button;

import com.evvenix.module.user.R;

/**
 * Creates an account with a user name and password and logs it in, finishing as the login screen
 * does.
 */
public class RegisterActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must follow super.onCreate, which sets the layout holding the button.
        super.onCreate(savedInstanceState);
        ((Button) findViewById(R.id.login_submit)).setText(R.string.user_register);
    }

    @Override
    protected String api() {
        // The same fields as a login go to this api, and a success is handled as a login.
        return "user.register";
    }
}
