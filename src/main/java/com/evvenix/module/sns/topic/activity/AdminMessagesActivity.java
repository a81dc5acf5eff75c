/*
 * Shows the system assistant's announcement messages in a pull-to-refresh list and lets the user
 * clear them. MessageDao performs the requests and reports back through onStart, onSuccess and
 * onError by request code: 100 loads messages and 101 clears them. mLastId chooses between a full
 * reload ("0", which replaces the list) and an incremental load whose results are prepended. After
 * each load, maxid is taken from the list's final item and handed back as the "max_id" result when
 * home or back closes the screen. For signed-out users, deletions are remembered in shared
 * preferences and sent with later loads.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.bean.MessageBean;
import com.evvenix.bean.MessageListBean;
import com.evvenix.bean.Params;
import com.evvenix.cache.CacheHelper;
import com.evvenix.module.sns.AppResources;
import com.evvenix.module.sns.topic.MessageDao;
import com.evvenix.module.sns.topic.adapter.MessageAssistantListAdapter;
import com.evvenix.module.sns.topic.listener.ItemClickListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtil;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.dialogs.DialogButtonListener2;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListHelper;
import com.evvenix.ui.BaseActivity;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 系统助手消息
 *
 */
public class AdminMessagesActivity extends BaseActivity implements ItemClickListener, ResponseCallback, DialogButtonListener2,
        RetryListener {
    /**
     * Null until the first successful load (request 100); many branches treat null as "nothing
     * shown yet". Later loads change its data list in place.
     */
    private MessageListBean mMessageListBean;
    private MessageAssistantListAdapter mMessageListAdapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Id of the list's final item after each load, or "0" when the list is empty; stays null if no
     * load has succeeded. It is returned to the caller as the "max_id" extra.
     */
    private String maxid;
    private MessageDao mMessageDao;
    private ListHelper mListHelper;
    /**
     * Lets reqNewData start its background load only once.
     */
    private boolean isFirstReq = true;
    /**
     * "0" means reload from the start and replace the list; any other value is the first item's
     * id, sent for an incremental load.
     */
    private String mLastId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.listview_layout);
        DensityUtil.init(getCurrentActivity());
        setActionBar();
        getSupportActionBar().setTitle(
                getString(AppResources.StringRes.message_tip_title));
        // The DAO reports back to this activity through onStart, onSuccess and onError, passing
        // the request code it was given.
        mMessageDao = new MessageDao(this);
        mMessageDao.setListener(this);

        initList();
        initAssistantMessage(false, "0");
    }

    private void initList() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(AppResources.IdRes.pull_refresh_list);
        // The helper drives pull-to-refresh and load-more through onRefresh and onLoadMore below.
        mListHelper = new ListHelper<>(this, mPullRefreshListView);
        mMessageListAdapter = new MessageAssistantListAdapter(this, this);
        getListView().setAdapter(mMessageListAdapter);
    }

    private ListView getListView() {
        return mPullRefreshListView.getRefreshableView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(AppResources.MenuRes.actionbar_menu_message_detail_operate, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Only the framework's MenuBuilder has the hidden setOptionalIconsVisible method, and
            // calling it through reflection makes overflow items show their icons. Any reflection
            // failure is ignored, and the menu opens without icons.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            callBack();
        }
        // Clearing is confirmed first, and the dialog's positive button runs delMessage. With
        // nothing loaded, only a toast is shown.
        if (id == AppResources.IdRes.menu_clear) {
            if (mMessageListBean != null && !mMessageListBean.getData().isEmpty()) {
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setMessage(AppResources.StringRes.global_clear_talk).setPositiveButtonText(AppResources.StringRes.message_del)
                        .setNegativeButtonText(AppResources.StringRes.cancel).setTag("").show();
            } else {
                Toast.makeText(
                        this,
                        getResources().getString(
                                AppResources.StringRes.global_clear_no_msg), Toast.LENGTH_LONG).show();
            }

        }
        // Returns true for every item, so unhandled ids are still treated as consumed.
        return true;
    }

    /**
     * 获取系统助手消息
     */
    private void initAssistantMessage(boolean isAll, String lastId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[last_id]", lastId);
        // Without a signed-in user the server cannot remember deletions, so the highest deleted id
        // is kept locally and sent so cleared announcements stay hidden.
        if (AccountManager.getInstance().getSession().getUserId() == null
                || "".equals(AccountManager.getInstance().getSession().getUserId())) {
            params.put("params[max_delete_id]", this.getSharedPreferences("max_delete_announcement", MODE_PRIVATE).getString("max_delete_announcement_id", "0"));
        }

        // The install time is created once, as whole seconds since the epoch, saved with commit,
        // and sent unchanged with every later load.
        SharedPreferences installTimePref = getSharedPreferences("installTime", MODE_PRIVATE);
        String installTime = installTimePref.getString("installTime", "");
        if (TextUtils.isEmpty(installTime)) {
            installTime = String.valueOf(System.currentTimeMillis() / 1000L);
            params.put("params[installTime]", installTime);
            SharedPreferences.Editor editor = installTimePref.edit();
            editor.putString("installTime", installTime);
            editor.commit();
        } else {
            params.put("params[installTime]", installTime);
        }
        // Request code 100 routes the response to the load branch of onSuccess.
        mMessageDao.getAssistantMessages(params, 100, isAll);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The max id is returned before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {    //拦截返回键
            callBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the screen with RESULT_OK; max_id carries the latest maxid, which is null if no load
     * succeeded.
     */
    public void callBack() {
        Intent mIntent = new Intent();
        mIntent.putExtra("max_id", maxid);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * 清空信息
     */
    private void delMessage() {
        // The id of the list's final item is sent as max_id; onOptionsItemSelected only offers the
        // dialog when the list is non-empty, so that element exists.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(
                "params[max_id]",
                mMessageListBean.getData()
                        .get(mMessageListBean.getData().size() - 1).getId());
        mMessageDao.delMessages(params, 101, -1, "announcement");
        // For signed-out users, the same id is saved so initAssistantMessage can send it as
        // max_delete_id on later loads.
        if (AccountManager.getInstance().getSession().getUserId() == null
                || "".equals(AccountManager.getInstance().getSession().getUserId())) {
            this.getSharedPreferences("max_delete_announcement", MODE_PRIVATE).edit()
                    .putString("max_delete_announcement_id", mMessageListBean.getData()
                            .get(mMessageListBean.getData().size() - 1).getId()).commit();
        }
    }

    public void reqNewData() {
        // Only the first call starts a load, on a new background thread; later calls do nothing.
        if (isFirstReq) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    initAssistantMessage(false, "0");
                }
            });
            thread.start();
            isFirstReq = false;

        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean result) {
        // A null result only stops the refresh indicator; the list and maxid stay as they were.
        if (result == null) {
            mPullRefreshListView.onRefreshComplete();
        } else {
            mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this, AppResources.DrawableRes.empty_icon__4, getString(AppResources.StringRes.message_empty)));
            switch (requestCode) {
                case 100:
                    if (mMessageListBean == null) {
                        mMessageListBean = (MessageListBean) result;
                        mMessageListAdapter.setDataList(mMessageListBean.getData());
                        mPullRefreshListView.resetLoadMoreState();
                    } else {
                        MessageListBean tempObject = (MessageListBean) result;
                        // A reload (mLastId "0") first empties the shown list, so the response
                        // replaces it.
                        if ("0".equals(mLastId)) {
                            mMessageListBean.getData().clear();
                        }
                        // An empty reply resets load-more on a reload; on an incremental load it
                        // means there is nothing more to fetch.
                        if (tempObject.getData().isEmpty()) {
                            if ("0".equals(mLastId)) {
                                mPullRefreshListView.resetLoadMoreState();
                            } else {
                                mPullRefreshListView.showNoMoreData();
                            }
                        } else {
                            // A page shorter than the server's list_size is the last one. For
                            // example, 8 items against a list_size of 20 shows no-more-data, and
                            // the 8 are still added.
                            if (tempObject.getData().size() < tempObject.getList_size()) {
                                mPullRefreshListView.showNoMoreData();
                            }
                            // New items go in front, which is why incremental loads send the first
                            // item's id.
                            mMessageListBean.getData().addAll(0, tempObject.getData());
                        }
                        mMessageListAdapter.notifyDataSetChanged();
                    }

                    if (mMessageListBean.getData().isEmpty()) {
                        maxid = "0";
                    } else {
                        maxid = mMessageListBean.getData()
                                .get(mMessageListBean.getData().size() - 1)
                                .getId();
                    }
                    mPullRefreshListView.onRefreshComplete();
                    break;
                case 101:
                    // After a successful clear, the shown list is emptied, and the cached response
                    // stored under "api=announcement.list" is deleted on a background thread.
                    if (mMessageListBean != null) {
                        mPullRefreshListView.resetLoadMoreState();
                        mMessageListBean.getData().clear();
                        mMessageListAdapter.notifyDataSetChanged();
                        String requestDataKey = ""
                                + "api=announcement.list";
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {

                                CacheHelper.deleteCache(requestDataKey,
                                        AdminMessagesActivity.this);
                            }
                        });
                        thread.start();
                    }

                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
        }
    }

    @Override
    public void onStart(int requestCode) {

        switch (requestCode) {
            case 100:
                // The full-screen loading view appears only before anything is loaded; later loads
                // rely on the list's own indicators.
                if (mMessageListBean == null) {
                    mPullRefreshListView.showLoadingView(mListHelper.getLoadingView(), "0");
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError exception, int requestCode) {
        mPullRefreshListView.onRefreshComplete();
        switch (requestCode) {
            case 100:
                // The retry view is shown only when nothing is loaded yet, and this activity, as
                // RetryListener, receives the retry.
                if (mMessageListBean == null) {
                    mPullRefreshListView.showRetryView(mListHelper.getRetryView(), this, mLastId);
                }
                break;
        }
    }

    @Override
    public void onItemClick(String type, String id) {
        Bundle bundle = new Bundle();
        if ("0".equals(type)) {
            bundle.putString("topic_id", id);
            ActivityLauncher.startActivity(this, TopicDetailActivity.class, bundle);
        } else if ("2".equals(type)) {
            bundle.putString("comment_id", id);
            bundle.putBoolean("openFromNotify", true);
            ActivityLauncher.startActivity(this, SecondCommentListActivity.class, bundle);
        } else if ("3".equals(type)) {
            bundle.putString("VIEWTEMPLET_PARAM_ID", id);
            AccountManager.getInstance().getPageRouter().openPage(this, 103,
                    bundle);
        } else if ("100".equals(type)) {
            bundle.putString("url", id);
            AccountManager.getInstance().getPageRouter().openPage(this, 2,
                    bundle);
        } else if ("101".equals(type)) {
            bundle.putString("url", id);
            AccountManager.getInstance().getPageRouter().openPage(this, 2,
                    bundle);
        }
    }

    @Override
    public void onRequestRetry() {
        // A full retry always reloads from "0" without changing mLastId.
        initAssistantMessage(false, "0");
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // Resumes from the first item's id when data exists, otherwise from the start.
        if (mMessageListBean == null) {
            mLastId = "0";
        } else {
            mLastId = mMessageListBean.getData().get(0).getId();
        }
        mPullRefreshListView.showLoadingMore();
        initAssistantMessage(false, mLastId);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {

        // The dialog's request code and params are ignored; the only dialog this screen shows is
        // the clear confirmation.
        delMessage();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {

    }

    /**
     * Adapts the pull-to-refresh list to this activity: it exposes the current list bean and turns
     * refresh and load-more gestures into loads.
     */
    private class ListHelper<MessageListBean> extends BaseListHelper {
        public ListHelper(Context context, PullToRefreshListView refreshListView) {
            super(context, refreshListView);
        }

        @Override
        public ListBean getListBean() {
            return mMessageListBean;
        }

        @Override
        public void onLoadMore() {
            // With no data yet, load-more falls back to a load from "0" but leaves mLastId
            // unchanged.
            if (mMessageListBean == null || mMessageListBean.getData() == null
                    || mMessageListBean.getData().size() == 0) {
                initAssistantMessage(false, "0");
            } else {
                mLastId = mMessageListBean.getData().get(0).getId();
                initAssistantMessage(false, mLastId);
            }
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh always reloads from the start, so the response replaces the list.
            mLastId = "0";
            initAssistantMessage(false, mLastId);
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        }
    }

}
