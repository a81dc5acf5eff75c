package com.evvenix.module.user.dao;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.UserBean;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.support.component.volley.ServerTestSupport;
import com.evvenix.support.component.volley.ServerTestSupport.Recorder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.evvenix.support.component.volley.ServerTestSupport.login;
import static com.evvenix.support.component.volley.ServerTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserRequesterTest {

    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ServerTestSupport.start("{'users': [{'user_id': '1', 'username': 'admin', 'password': 'a', 'is_admin': '1', 'nickName': 'Admin'},"
                + " {'user_id': '2', 'username': 'ann', 'password': 'a', 'nickName': 'Ann', 'sex': 2}],"
                + "'follows': [{'from': '1', 'to': '2'}]}");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void loginIsRefusedOrGivesTheSessionItsOwnProfile() {
        assertNull(login("ann", "wrong"));
        assertTrue(!AccountManager.getInstance().getSession().isLoggedIn());
        Recorder anonymous = request(103, "user.getuserinfo");
        assertEquals("请先登录", anonymous.failure().getMessage());

        assertEquals("0", login("admin", "a"));
        assertTrue(AccountManager.getInstance().getSession().isAdmin());
        UserBean.UserMasterBean self = request(103, "user.getuserinfo").<UserBean>success().getData();
        assertEquals("Admin", self.getNickName());
        assertEquals("1", self.getAttentions());
    }

    @Test
    public void followAndUnfollowChangeFansAndTheViewersFlag() {
        login("ann", "a");
        request(102, "user.setuserattention").success();
        assertEquals("1", other("1").getAttented_user());
        assertEquals("1", other("1").getFans());
        request(101, "user.canceluserattention").success();
        assertEquals("0", other("1").getAttented_user());
        assertEquals("0", other("1").getFans());
        assertEquals("用户不存在", request(100, "user.getotheruserinfo", "9").failure().getMessage());
    }

    private static UserBean.UserMasterBean other(String userId) {
        return request(100, "user.getotheruserinfo", userId).<UserBean>success().getData();
    }

    private static Recorder request(int code, String api) {
        return request(code, api, "1");
    }

    /** Sends api for user toUserId as UserFragment does: 100 and 103 get, 101 and 102 post. */
    private static Recorder request(int code, String api, String toUserId) {
        UserRequester requester = new UserRequester();
        Recorder recorder = new Recorder();
        requester.setListener(recorder);
        if (code == 103) {
            requester.getSelf(code, params("api", api));
        } else if (code == 100) {
            requester.get(code, params("api", api, "params[touserid]", toUserId));
        } else {
            requester.post(code, params("api", api, "params[touserid]", toUserId));
        }
        return recorder;
    }
}
