package com.evvenix.support.component.volley.dao;

import com.evvenix.bean.AdvertDataBean;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameDaoTest {

    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ServerTestSupport.start("{'adverts': [{'id': '1', 'position': 'topic_top', 'image': 'advert_1.png'},"
                + " {'id': '2', 'position': 'square_top', 'image': 'advert_2.png'}]}");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void advertsOfTheSlotOnlyAndAnEmptyListForAnEmptySlot() {
        AdvertDataBean top = adverts("topic_top");
        assertEquals(1, top.getData().getList().size());
        assertEquals("http://localhost:8360/images/advert_1.png", top.getData().getList().get(0).getImage());
        assertTrue(adverts("nowhere").getData().getList().isEmpty());
    }

    private static AdvertDataBean adverts(String position) {
        GameDao dao = new GameDao(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        dao.setListener(recorder);
        dao.getHeroAdvertList(params("params[position]", position), 103, true);
        return recorder.success();
    }
}
