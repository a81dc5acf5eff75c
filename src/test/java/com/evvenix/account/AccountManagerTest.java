/*
 * Checks that an AccountManager.Session keeps its login across instances built on the same
 * application context, and that logout clears it for later instances too. Each new Session plays
 * the part of an app restart, so the test passes only if the login is held in storage and not just
 * in the object.
 */
package com.evvenix.account;

import android.content.Context;

import com.evvenix.bean.UserBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void sessionSurvivesRestartAndLogsOut() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager.Session session = new AccountManager.Session(context);
        // A fresh application starts logged out, with a null id and null user info.
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserId());
        assertNull(session.getUserInfo());

        UserBean.UserMasterBean info = new Gson().fromJson("{\"user_id\":\"7\",\"nickName\":\"小明\"}",
                UserBean.UserMasterBean.class);
        // The id asserted later, "7", comes from info's user_id and not from the token "t-7".
        session.login("t-7", true, info);

        AccountManager.Session restarted = new AccountManager.Session(context);
        assertTrue(restarted.isLoggedIn());
        assertTrue(restarted.isAdmin());
        assertEquals("7", restarted.getUserId());
        assertEquals("t-7", restarted.getToken());
        assertEquals("小明", restarted.getUserInfo().getNickName());

        // logout runs on a different instance from the one that logged in, so it must clear what
        // the next instance reads.
        restarted.logout();
        AccountManager.Session afterLogout = new AccountManager.Session(context);
        assertFalse(afterLogout.isLoggedIn());
        assertFalse(afterLogout.isAdmin());
        assertFalse(afterLogout.hasUserInfo());
        assertNull(afterLogout.getUserId());
        assertNull(afterLogout.getToken());
    }
}
