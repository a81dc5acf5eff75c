/*
 * Runs MessageDao against a local ApiServer seeded with two users, five announcements and three
 * notices, and reads each reply through a Recorder set as the DAO's listener. The server is
 * started once for the class and shared by both tests. One test fetches the first announcement
 * page and finds it in CacheHelper's cache. The other logs in as Ann, lists her notices from a
 * worker thread, clears them and lists them again on the test thread. Pages in these tests come
 * back two items long, matching list_size 2.
 */
package com.evvenix.module.sns.topic;

import com.evvenix.bean.MessageBean;
import com.evvenix.bean.MessageListBean;
import com.evvenix.cache.CacheHelper;
import com.evvenix.module.sns.topic.bean.TopicTipListBean;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.support.component.volley.ServerTestSupport;
import com.evvenix.support.component.volley.ServerTestSupport.Recorder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.evvenix.support.component.volley.ServerTestSupport.login;
import static com.evvenix.support.component.volley.ServerTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Notices 1 and 3 go to Ann (user 2) from Bob (user 3), and notice 2 goes to Bob, so Ann
        // owns exactly two notices.
        sServer = ServerTestSupport.start("{'list_size': 2,"
                + "'users': [{'user_id': '2', 'username': 'ann', 'password': 'a', 'nickName': 'Ann'},"
                + " {'user_id': '3', 'username': 'bob', 'password': 'b', 'nickName': 'Bob', 'avatar': 'avatar_3.png'}],"
                + "'announcements': [{'id': '1', 'type': 'textlink', 'text': 'a'}, {'id': '2', 'type': 'textlink', 'text': 'b'},"
                + " {'id': '3', 'type': 'image', 'data': [{'title': 'c', 'image': 'notice_1.png'}]},"
                + " {'id': '4', 'type': 'textlink', 'text': 'd'}, {'id': '5', 'type': 'textlink', 'text': 'e'}],"
                + "'notices': [{'id': '1', 'user_id': '2', 'from_user_id': '3'}, {'id': '2', 'user_id': '3', 'from_user_id': '2'},"
                + " {'id': '3', 'user_id': '2', 'from_user_id': '3'}]}");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void theFirstAnnouncementPageIsCached() {
        // With last_id 0 the page holds the two highest announcement ids, 4 and 5, in ascending
        // order.
        assertEquals("[4, 5]", ids(announcements("0")).toString());
        // The cache entry is keyed by the API name, and its text holds the quoted id of
        // announcement 5, so the raw reply was stored.
        assertTrue(CacheHelper.getCache("api=announcement.list", 0, RuntimeEnvironment.getApplication()).contains("\"5\""));
    }

    @Test
    public void noticesOfTheUserAreListedAndClearedFromAWorkerThread() throws Exception {
        login("ann", "a");
        final MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        dao.setListener(recorder);
        // The request is made off the test thread, and join waits for the worker to end before
        // success() is read.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                dao.getTopicListTipMessages(params("params[last_id]", "0"), 100, false);
            }
        });
        worker.start();
        worker.join();
        TopicTipListBean notices = recorder.success();
        // Ann's two notices, 1 and 3, come back with 3 first.
        assertEquals(2, notices.getSize());
        assertEquals("3", notices.getItem(0).getId());
        // Bob's bare avatar file name is expanded into a full address under the server's images
        // path.
        assertEquals("http://localhost:8360/images/avatar_3.png", notices.getItem(0).getFrom_user_avatar());

        // Clearing notifications up to max_id 3 takes in both of Ann's notices, so the next
        // listing is empty.
        clear("notification", "3");
        recorder = new Recorder();
        dao.setListener(recorder);
        dao.getTopicListTipMessages(params("params[last_id]", "0"), 100, false);
        assertTrue(recorder.<TopicTipListBean>success().getData().isEmpty());
    }

    /**
     * Fetches one announcement page after lastId with an installTime of 1 and returns the parsed
     * list from the recorder.
     */
    private static MessageListBean announcements(String lastId) {
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        dao.setListener(recorder);
        dao.getAssistantMessages(params("params[last_id]", lastId, "params[installTime]", "1"), 100, false);
        return recorder.success();
    }

    /**
     * Deletes messages of the given type with ids up to maxId; the reply is read through success()
     * and then discarded.
     */
    private static void clear(String type, String maxId) {
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        dao.setListener(recorder);
        dao.delMessages(params("params[max_id]", maxId), 101, -1, type);
        recorder.success();
    }

    /**
     * Collects ids in list order so that a page can be compared as a string such as "[4, 5]".
     */
    private static List<String> ids(MessageListBean list) {
        List<String> ids = new ArrayList<String>();
        for (MessageBean message : list.getData()) {
            ids.add(message.getId());
        }
        return ids;
    }
}
