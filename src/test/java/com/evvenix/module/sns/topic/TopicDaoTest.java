package com.evvenix.module.sns.topic;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BaseObjectBean;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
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
import java.util.Map;

import static com.evvenix.support.component.volley.ServerTestSupport.login;
import static com.evvenix.support.component.volley.ServerTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopicDaoTest {

    private static ApiServer sServer;
    private TopicDao mDao;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ServerTestSupport.start("{'list_size': 2, 'post_interval_seconds': 60,"
                + "'users': [{'user_id': '1', 'username': 'admin', 'password': 'a', 'is_admin': '1', 'nickName': 'Admin'},"
                + " {'user_id': '2', 'username': 'ann', 'password': 'a', 'nickName': 'Ann', 'avatar': 'avatar_2.png'},"
                + " {'user_id': '3', 'username': 'bob', 'password': 'b', 'nickName': 'Bob'}],"
                + "'topics': [{'id': '1', 'user_id': '2', 'title': 'Dragon guide'},"
                + " {'id': '2', 'user_id': '2', 'title': 'cats', 'good_count': 4}, {'id': '3', 'user_id': '3', 'title': 'the DRAGON boss'},"
                + " {'id': '4', 'user_id': '2', 'title': 'maps'}, {'id': '5', 'user_id': '3', 'title': 'dragon news'}]}");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        mDao = new TopicDao(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchMatchesTitlesWhateverTheCaseAndPagesByLastId() {
        TopicListBean first = search("dragon", "0");
        assertEquals("[5, 3]", ids(first).toString());
        assertEquals(2, first.getList_size());
        TopicListBean next = search("dragon", "3");
        assertEquals("[1]", ids(next).toString());
        assertEquals("http://localhost:8360/images/avatar_2.png", next.getItem(0).getAvatar_url());
        TopicListBean miss = search("unicorn", "0");
        assertTrue(miss.getData().isEmpty() && miss.getList_size() > 0);
    }

    @Test
    public void votesChangeCountsAndTheViewersFlags() {
        login("ann", "a");
        BaseBean up = vote("2", "0", true);
        TopicDao.ActionParam param = (TopicDao.ActionParam) up.getParams();
        assertEquals(7, param.pos);
        assertEquals(0, param.action);
        TopicBean topic = search("cats", "0").getItem(0);
        assertEquals("5", topic.getGood_count());
        assertEquals("1", topic.getIs_up());

        vote("2", "1", true);
        TopicActionBean.Data actions = actions("2");
        assertEquals("4", actions.getGood_count());
        assertEquals("1", actions.getBad_count());
        assertTrue(actions.had_bad() && !actions.had_good());

        vote("2", "1", false);
        topic = search("cats", "0").getItem(0);
        assertEquals("0", topic.getDown_count());
        assertEquals("0", topic.getIs_down());
        assertEquals("0", topic.getIs_up());
    }

    @Test
    public void deleteIsRefusedToOthersAndAllowedToAnAdmin() {
        login("bob", "b");
        Recorder refused = listen();
        mDao.delTopic(params("params[id]", "4"), 101, 3);
        assertEquals("没有删除权限", refused.failure().getMessage());

        login("admin", "a");
        Recorder allowed = listen();
        mDao.delTopic(params("params[id]", "4"), 101, 3);
        assertEquals(Integer.valueOf(3), allowed.<BaseBean>success().getParams());
        assertTrue(search("maps", "0").getData().isEmpty());
    }

    @Test
    public void postsTopicWithUploadedPicturesAtTheTopOfTheSquareOnceAMinute() throws Exception {
        login("bob", "b");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{1, 2, 3});
        out.close();
        Recorder upload = listen();
        mDao.upLoadImage(101, picture, params("params[attachment_type]", "0"), "TopicSendActivity");
        String imageId = upload.<BaseObjectBean>success().getData().getId();

        Recorder send = listen();
        mDao.sendTopic(params("params[title]", "new", "params[content]", "text", "params[image_ids][0]", imageId), 100);
        assertEquals("0", send.success().getCode());
        TopicListBean square = squarePage("0");
        TopicBean posted = square.getItem(0);
        assertEquals("new", posted.getTitle());
        assertEquals("[6, 5]", ids(square).toString());
        InputStream image = new URL(posted.getImage_urls().get(0)).openStream();
        assertEquals(3, image.read(new byte[8]));
        image.close();

        Recorder again = listen();
        mDao.sendTopic(params("params[title]", "again", "params[content]", "text"), 100);
        assertEquals("601", again.success().getCode());
    }

    private Recorder listen() {
        Recorder recorder = new Recorder();
        mDao.setListener(recorder);
        return recorder;
    }

    private TopicListBean squarePage(String lastId) {
        Recorder recorder = listen();
        mDao.getSquareList(params("params[lastId]", lastId), 100, false);
        return recorder.success();
    }

    private TopicListBean search(String keyword, String lastId) {
        Recorder recorder = listen();
        mDao.searchTopics(params("params[keyword]", keyword, "params[last_id]", lastId), 100);
        return recorder.success();
    }

    private BaseBean vote(String topicId, String action, boolean add) {
        Recorder recorder = listen();
        Map<String, String> params = params("params[target_type]", "0", "params[target_id]", topicId, "params[action]", action);
        mDao.upTopic(params, 102, 7, Integer.parseInt(action), add);
        return recorder.success();
    }

    private TopicActionBean.Data actions(String topicId) {
        Recorder recorder = listen();
        mDao.fetchTopicActions(params("params[topicId]", topicId), 104, false, true);
        return recorder.<TopicActionBean>success().getData();
    }

    private static List<String> ids(TopicListBean list) {
        List<String> ids = new ArrayList<String>();
        for (TopicBean topic : list.getData()) {
            ids.add(topic.getId());
        }
        return ids;
    }
}
