/*
 * Exercises TopicDao's upload, post and square-list requests against a local ApiServer seeded with
 * Bob, his topics 4 and 5 and a 60-second post interval. The single test uploads a three-byte
 * picture, posts a topic that names the returned image id, checks that the new topic heads the
 * first square page and that its picture address serves the uploaded bytes, and then posts again
 * at once. listen() swaps in a new Recorder before each request so each reply is read separately.
 */
package com.evvenix.module.sns.topic;

import com.evvenix.bean.BaseObjectBean;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.support.component.volley.ServerTestSupport;
import com.evvenix.support.component.volley.ServerTestSupport.Recorder;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.evvenix.support.component.volley.ServerTestSupport.login;
import static com.evvenix.support.component.volley.ServerTestSupport.params;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TopicDaoTest {

    private static ApiServer sServer;
    private TopicDao mDao;

    @BeforeClass
    public static void startServer() throws Exception {
        // The 60-second interval is what makes the second post in the test be answered with an
        // error code.
        sServer = ServerTestSupport.start("{'list_size': 2, 'post_interval_seconds': 60,"
                + "'users': [{'user_id': '3', 'username': 'bob', 'password': 'b', 'nickName': 'Bob'}],"
                + "'topics': [{'id': '4', 'user_id': '3', 'title': 'maps'}, {'id': '5', 'user_id': '3', 'title': 'news'}]}");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        // A new DAO per test, so listeners set by one test never reach another.
        mDao = new TopicDao(RuntimeEnvironment.getApplication());
    }

    @Test
    public void postsTopicWithUploadedPicturesAtTheTopOfTheSquareOnceAMinute() throws Exception {
        login("bob", "b");
        // Three known bytes are written to the cache dir so that the served picture can be checked
        // by its length.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{1, 2, 3});
        out.close();
        Recorder upload = listen();
        mDao.upLoadImage(101, picture, params("params[attachment_type]", "0"), "TopicSendActivity");
        // The upload reply carries the image id that the post then sends as params[image_ids][0].
        String imageId = upload.<BaseObjectBean>success().getData().getId();

        Recorder send = listen();
        // Bob must be logged in before both the upload and the post.
        mDao.sendTopic(params("params[title]", "new", "params[content]", "text", "params[image_ids][0]", imageId), 100);
        assertEquals("0", send.success().getCode());
        TopicListBean square = squarePage("0");
        TopicBean posted = square.getItem(0);
        assertEquals("new", posted.getTitle());
        // The new topic gets id 6 after 4 and 5; with list_size 2 the first page holds 6 and 5,
        // newest first.
        assertEquals("[6, 5]", ids(square).toString());
        InputStream image = new URL(posted.getImage_urls().get(0)).openStream();
        // Reading into an 8-byte buffer returns 3, the number of bytes uploaded.
        assertEquals(3, image.read(new byte[8]));
        image.close();

        Recorder again = listen();
        mDao.sendTopic(params("params[title]", "again", "params[content]", "text"), 100);
        // The second post, well within 60 seconds of the first, gets code 601 instead of "0".
        assertEquals("601", again.success().getCode());
    }

    private Recorder listen() {
        Recorder recorder = new Recorder();
        mDao.setListener(recorder);
        return recorder;
    }

    /**
     * Requests one square page after lastId and returns the parsed list.
     */
    private TopicListBean squarePage(String lastId) {
        Recorder recorder = listen();
        mDao.getSquareList(params("params[lastId]", lastId), 100, false);
        return recorder.success();
    }

    /**
     * Collects ids in list order so that a page can be compared as a string such as "[6, 5]".
     */
    private static List<String> ids(TopicListBean list) {
        List<String> ids = new ArrayList<String>();
        for (TopicBean topic : list.getData()) {
            ids.add(topic.getId());
        }
        return ids;
    }
}
