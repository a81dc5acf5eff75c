/*
 * Screen with one text field for the game information; its trimmed text becomes the
 * "user.bindgameinfo" form through form(), and successText() names the message for a successful
 * bind. Both are overrides that the inherited form activity calls.
 */
package com.evvenix.module.user.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.evvenix.module.user.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the logged-in user's game information, which their game card then shows.
 */
public class UserGameInfoBindActivity extends PostFormActivity {

    private EditText mGameInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_info_bind);
        mGameInfo = (EditText) findViewById(R.id.game_info_input);
        // The activity itself is the listener, so the tap goes to the onClick it inherits from its
        // parent class.
        findViewById(R.id.game_info_bind).setOnClickListener(this);
    }

    @Override
    protected Map<String, String> form() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("api", "user.bindgameinfo");
        // Trimmed, so surrounding spaces never reach the server; an empty field is still sent, as
        // an empty value.
        map.put("params[game_info]", mGameInfo.getText().toString().trim());
        return map;
    }

    @Override
    protected int successText() {
        return R.string.bind_success;
    }
}
