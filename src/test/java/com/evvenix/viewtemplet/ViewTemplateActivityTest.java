/*
 * Starts one server on DATA for the whole class and opens the screen for a template id passed as
 * an intent extra. open() waits until the state text is hidden or shows something other than
 * loading. rows() then finds whichever of the list or grid is visible, row() asks its adapter for
 * a view, and texts() flattens that view's text into one string. The retry test stops the server
 * and starts a new one, so sServer changes during a run.
 */
package com.evvenix.viewtemplet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.evvenix.account.AccountManager;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.res.R;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.support.component.volley.ServerTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.anzoplayer.PlayerTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The view-template screen against the API server stand-in: each type's rows, retry, album rows. */
@RunWith(RobolectricTestRunner.class)
public class ViewTemplateActivityTest {

    /**
     * Templates 1 to 8 each use one type; 9 has an empty list. Template 3 names topics 7 and 8 but
     * only 7 exists, and the test expects a count of 1. Template 4's rows have cells, an empty
     * cell list and a null one.
     */
    private static final String DATA = "{'users': [{'user_id': '1', 'nickName': 'Ann'}],"
            + " 'topics': [{'id': '7', 'user_id': '1', 'title': 'T7', 'images': ['pic_1.png'], 'reply_time': '2024-05-01 10:00:00'}],"
            + " 'viewtemplates': [{'id': '1', 'type': 'alistviewone', 'title': 'V1', 'list': [{'name': 'a', 'exinfo': {'pic': 'pic_1.png'}}, {'name': 'b'}]},"
            + " {'id': '2', 'type': 'alistviewtwo', 'title': 'V2', 'list': [{'name': 'a'}]},"
            + " {'id': '3', 'type': 'alistviewthree', 'title': 'V3', 'topic_ids': ['7', '8']},"
            + " {'id': '4', 'type': 'alistviewfour', 'title': 'V4', 'list': [{'name': 'a', 'gridData': [{'expand_name': 'c'}]}, {'name': 'b', 'gridData': []}, {'name': 'd', 'gridData': null}]},"
            + " {'id': '5', 'type': 'agridviewone', 'title': 'V5', 'list': [{'name': 'a', 'pic': 'pic_2.png'}]},"
            + " {'id': '6', 'type': 'agridviewtwo', 'title': 'V6', 'list': [{'name': 'a', 'icon': 'pic_3.png', 'isNew': '1'}, {'name': ''}]},"
            + " {'id': '7', 'type': 'agridviewsix', 'title': 'V7', 'list': [{'name': 'a', 'pic': 'pic_4.png', 'type1_icon': 'avatar_1.png', 'type2_icon': 'avatar_2.png'}]},"
            + " {'id': '8', 'type': 'imagewall', 'title': 'V8', 'list': [{'resource_thumb': 'pic_5.png'}, {'resource_thumb': 'pic_1.png'}]},"
            + " {'id': '9', 'type': 'agridviewone', 'title': 'V9', 'list': []}]}";

    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ServerTestSupport.start(DATA);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    private static ViewTemplateActivity open(Intent intent) {
        final ViewTemplateActivity screen = Robolectric.buildActivity(ViewTemplateActivity.class, intent).setup().get();
        // matches() on "|正在加载…" accepts only the empty string or the loading text, so the wait
        // ends once the state view is gone or shows a result or error.
        await(() -> screen.findViewById(R.id.vt_state).getVisibility() == View.GONE
                || !text(screen, R.id.vt_state).matches("|正在加载…"));
        return screen;
    }

    private static ViewTemplateActivity open(String id) {
        return open(new Intent().putExtra("VIEWTEMPLET_PARAM_ID", id));
    }

    /** The list or the grid that shows, or null. */
    private static AbsListView rows(Activity screen) {
        // The list is checked before the grid, and the first visible one wins; neither visible
        // gives null.
        for (int id : new int[] {R.id.vt_list, R.id.vt_grid}) {
            if (screen.findViewById(id).getVisibility() == View.VISIBLE) {
                return (AbsListView) screen.findViewById(id);
            }
        }
        return null;
    }

    private static View row(Activity screen, int position, View recycled) {
        // Calls getView directly, without layout, so a test can pass a recycled view and see what
        // the adapter does with it.
        return rows(screen).getAdapter().getView(position, recycled, rows(screen));
    }

    private static String texts(View view) {
        // Each TextView adds a space and its text, depth first; a row with one text "a" gives "
        // a".
        if (view instanceof TextView) {
            return " " + ((TextView) view).getText();
        }
        String texts = "";
        // The instanceof test in the condition makes a view that is neither a TextView nor a group
        // give "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    @Test
    public void theRouterOpensEachTypeWithItsAdapterAndRows() {
        Bundle bundle = new Bundle();
        bundle.putString("VIEWTEMPLET_PARAM_ID", "1");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The router gets page 103 and the bundle; the next started activity must be the template
        // screen carrying the id extra.
        AccountManager.getInstance().getPageRouter().openPage(from, 103, bundle);
        ViewTemplateActivity screen = open(shadowOf(from).getNextStartedActivity());
        String[] expected = {"V1 vt_list AListViewOneAdapter 2: a", "V2 vt_list AListViewTwoAdapter 1: a",
                "V3 vt_list AListViewThreeAdapter 1: T7 Ann 2024-05-01 10:00 0 0",
                "V4 vt_list AListViewFourAdapter 3: a", "V5 vt_grid GridOneAdapter 1: a", "V6 vt_grid GridTwoAdapter 2: a",
                "V7 vt_grid GridSixAdapter 1: a", "V8 vt_grid ImageWallAdapter 2:"};
        // Template 1 comes from the router's intent; templates 2 to 8 are opened directly by id.
        for (int i = 1; i <= 8; i++) {
            if (i > 1) {
                screen = open(String.valueOf(i));
            }
            AbsListView rows = rows(screen);
            // Joins title, view id name, adapter class, count and row-0 text; template 1 gives "V1
            // vt_list AListViewOneAdapter 2: a".
            assertEquals(expected[i - 1], screen.getActionBar().getTitle() + " " + screen.getResources().getResourceEntryName(rows.getId())
                    + " " + rows.getAdapter().getClass().getSimpleName() + " " + rows.getAdapter().getCount() + ":"
                    + texts(row(screen, 0, null)));
        }
        // An empty list shows the empty text, and neither the list nor the grid becomes visible.
        ViewTemplateActivity empty = open("9");
        assertEquals("V9 暂无内容", empty.getActionBar().getTitle() + " " + text(empty, R.id.vt_state));
        assertEquals(null, rows(empty));
    }

    @Test
    public void aTemplateThatFailsShowsTheRetryTextAndATapLoadsItAgain() throws Exception {
        // An id missing from DATA gives the same retry text as a stopped server.
        assertEquals("网络不给力，点击重试", text(open("99"), R.id.vt_state));
        sServer.stop();
        final ViewTemplateActivity screen = open("2");
        assertEquals("网络不给力，点击重试", text(screen, R.id.vt_state));
        // The new server holds the same data, so a tap on the state text loads template 2 again,
        // and rows appear once the wait ends.
        sServer = ServerTestSupport.start(DATA);
        screen.findViewById(R.id.vt_state).performClick();
        await(() -> rows(screen) != null);
        assertEquals(View.GONE, screen.findViewById(R.id.vt_state).getVisibility());
        assertEquals(" a", texts(row(screen, 0, null)));
    }

    @Test
    public void aRecycledListFourRowWithoutCellsShowsNone() {
        ViewTemplateActivity screen = open("4");
        // Row 0 has cells; its view is then reused for row 1, whose empty list must leave no old
        // cells behind.
        View recycled = row(screen, 0, null);
        View empty = row(screen, 1, recycled);
        assertEquals(0, ((GridView) empty.findViewById(R.id.gridview)).getAdapter().getCount());
        // A fresh row-0 view reused for row 2, whose cells are null, leaves the grid with no
        // adapter at all.
        assertEquals(null, ((GridView) row(screen, 2, row(screen, 0, null)).findViewById(R.id.gridview)).getAdapter());
    }

    @Test
    public void anAlbumRowOpensItsTopic() {
        ViewTemplateActivity screen = open("3");
        // A tap on a topic row must start TopicDetailActivity with that row's topic_id, "7".
        row(screen, 0, null).findViewById(R.id.root_view).performClick();
        Intent topic = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName() + " 7", topic.getComponent().getClassName() + " " + topic.getStringExtra("topic_id"));
    }
}
