package com.evvenix.module.sns.topic;

import com.evvenix.module.sns.topic.bean.UserRelpyListBean;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.support.component.volley.ServerTestSupport;
import com.evvenix.support.component.volley.ServerTestSupport.Recorder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.evvenix.support.component.volley.ServerTestSupport.params;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserUgcDaoTest {

    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ServerTestSupport.start("{'list_size': 2,"
                + "'users': [{'user_id': '2', 'nickName': 'Ann'}, {'user_id': '3', 'nickName': 'Bob'}],"
                + "'topics': [{'id': '7', 'user_id': '3', 'title': 'maps'}],"
                + "'replies': [{'id': '11', 'user_id': '2', 'topic_id': '7', 'parent_id': '0'},"
                + " {'id': '12', 'user_id': '3', 'topic_id': '7', 'parent_id': '0'},"
                + " {'id': '13', 'user_id': '2', 'topic_id': '9', 'parent_id': '0'},"
                + " {'id': '14', 'user_id': '2', 'topic_id': '7', 'parent_id': '12'}]}");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void repliesOfAUserComeByPageNewestFirst() {
        UserRelpyListBean first = page(1);
        assertEquals(2, first.getSize());
        assertEquals("12", first.getItem(0).getParent_id());
        assertEquals("0", first.getItem(1).getPost_last_id());
        UserRelpyListBean second = page(2);
        assertEquals(1, second.getSize());
        assertEquals("maps", second.getItem(0).getTopic_title());
        assertEquals("11", second.getItem(0).getPost_last_id());
    }

    private static UserRelpyListBean page(int page) {
        UserUgcDao dao = new UserUgcDao(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        dao.setListener(recorder);
        dao.getUserReplyList(100, page, params("params[userid]", "2", "params[page]", "" + page, "api", "user.mypost"), false);
        return recorder.success();
    }
}
