/*
 * Shows the list of topic tip messages in a pull-to-refresh list, pages through it by the id of
 * the last loaded item, and can clear the messages after a confirmation dialog. MessageDao
 * performs the requests and reports back through the ResponseCallback methods here, keyed by
 * request id 100 for a page fetch and 101 for the clear. The first page is kept in
 * mTopicTipListBean, and later pages are appended to its data list in place. A cursor of "0" makes
 * the next response replace the list instead of extending it. The inner list helper and the retry
 * callbacks set mLastId before every fetch, so the cursor must be set before
 * initMessageTopicMessage is called.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.bean.Params;
import com.evvenix.module.sns.AppResources;
import com.evvenix.module.sns.topic.MessageDao;
import com.evvenix.module.sns.topic.adapter.MessageTopicTipListAdapter;
import com.evvenix.module.sns.topic.bean.TopicTipListBean;
import com.evvenix.module.sns.topic.listener.TopicClickListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtil;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.dialogs.DialogButtonListener2;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListHelper;
import com.evvenix.ui.BaseActivity;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Serves as the DAO listener, the adapter's click listener, the confirm dialog's button listener
 * and the retry listener passed to the list's retry view.
 */
public class TopicMessagesActivity extends BaseActivity implements TopicClickListener, ResponseCallback, DialogButtonListener2, RetryListener {
    /**
     * Null until the first page arrives. Its data list is handed to the adapter once, and later
     * changes are made to that list in place, followed by notifyDataSetChanged.
     */
    private TopicTipListBean mTopicTipListBean;
    private MessageDao mMessageDao;
    private MessageTopicTipListAdapter mTopicTipListAdapter;
    private PullToRefreshListView mPullRefreshListView;
    private TopicMessagesListHelper mListHelper;
    /**
     * Lets reqNewData start its background re-fetch only once.
     */
    private boolean isFirstReq = true;
    /**
     * Paging cursor sent as params[last_id]. A value of "0" marks a fresh load, which onSuccess
     * answers by clearing the list before adding the page; any other value is the id of the last
     * loaded item.
     */
    private String mLastId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.listview_layout);

        mMessageDao = new MessageDao(this);
        mMessageDao.setListener(this);

        setActionBar();
        DensityUtil.init(getCurrentActivity());
        getSupportActionBar().setTitle(getString(AppResources.StringRes.topic_tip));
        initList();
        // This first fetch passes true to the DAO; every later fetch passes false.
        initMessageTopicMessage(true);
    }

    private void initList() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(AppResources.IdRes.pull_refresh_list);
        mListHelper = new TopicMessagesListHelper(this, mPullRefreshListView);
        mTopicTipListAdapter = new MessageTopicTipListAdapter(this, this);
        getListView().setAdapter(mTopicTipListAdapter);
    }

    private ListView getListView() {
        return mPullRefreshListView.getRefreshableView();
    }

    /**
     * Sends request 100 with the current mLastId. The answer arrives in onStart, onSuccess or
     * onError under id 100.
     */
    private void initMessageTopicMessage(boolean flag) {
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("params[last_id]", mLastId);
        mMessageDao.getTopicListTipMessages(para, 100, flag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Sets the result and finishes, then still lets the superclass handle the key.
            callBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns RESULT_OK with max_id "0" to the caller. It is used for both the back key and the
     * home button.
     */
    public void callBack() {
        Intent intent = new Intent();
        intent.putExtra("max_id", "0");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(AppResources.MenuRes.actionbar_menu_message_detail_operate, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // 通过反射让溢出菜单显示图标
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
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
        int viewId = item.getItemId();
        // Home does not return early, so the menu_clear check below still runs; every item is
        // reported as handled.
        if (viewId == android.R.id.home) {
            callBack();
        }

        if (viewId == AppResources.IdRes.menu_clear) {
            // There is nothing to clear before the first page or on an empty list, so only a toast
            // is shown. Otherwise, confirming the dialog leads to onPositiveButtonClicked.
            if (mTopicTipListBean == null || mTopicTipListBean.getData().isEmpty()) {
                Toast.makeText(this, getResources().getString(AppResources.StringRes.global_clear_no_msg), Toast.LENGTH_LONG).show();
            } else {
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setMessage(AppResources.StringRes.global_clear_attention)
                    .setPositiveButtonText(AppResources.StringRes.positive_button).setNegativeButtonText(AppResources.StringRes.cancel).setTag("").show();
            }
        }

        return true;
    }

    private void clearMessageTopicMessage() {
        HashMap<String, String> para = new HashMap<String, String>();
        // Sends the id of the first item in the list as params[max_id]; the result comes back as
        // request 101.
        para.put("params[max_id]", mTopicTipListBean.getData().get(0).getId());
        mMessageDao.delMessages(para, 101, -1,"notification");
    }

    // 首次加载后在后台再请求一次数据
    public void reqNewData() {
        // Runs the re-fetch with flag false on a new thread and clears the flag, so any later call
        // does nothing.
        if (isFirstReq) {
            new Thread(new Runnable() {
                public void run() {
                    initMessageTopicMessage(false);
                }
            }).start();
            isFirstReq = false;
        }
    }

    @Override
    public void onSuccess(int requestId, BaseBean data) {
        // A null result only ends the refresh; the list stays as it is.
        if (data == null) {
            mPullRefreshListView.onRefreshComplete();
        } else {
            mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this,AppResources.DrawableRes.empty_icon__4, getString(AppResources.StringRes.message_empty)));
            switch (requestId) {
                case 100:
                    // First page: the bean itself becomes the list model, and then the one-off
                    // background re-fetch is triggered.
                    if (mTopicTipListBean == null) {
                        mTopicTipListBean = (TopicTipListBean) data;
                        mTopicTipListAdapter.setDataList(mTopicTipListBean.getData());
                        mPullRefreshListView.resetLoadMoreState();
                        reqNewData();
                    } else {
                        TopicTipListBean listBean = (TopicTipListBean) data;
                        // Cursor "0" means a refresh or a retry from the start, so the old items
                        // are dropped before the new page is added.
                        if ("0".equals(mLastId)) {
                            mTopicTipListBean.getData().clear();
                        }
                        if (listBean.getData().isEmpty()) {
                            if ("0".equals(mLastId)) {
                                mPullRefreshListView.resetLoadMoreState();
                            } else {
                                mPullRefreshListView.showNoMoreData();
                            }
                        } else {
                            // A short page is the last one. With list_size 20, a load-more
                            // returning 7 items shows the no-more-data footer, and the list grows
                            // from 20 to 27.
                            if (listBean.getData().size() < listBean.getList_size()) {
                                mPullRefreshListView.showNoMoreData();
                            }
                            mTopicTipListBean.getData().addAll(listBean.getData());
                        }
                        mTopicTipListAdapter.notifyDataSetChanged();
                    }
                    mPullRefreshListView.onRefreshComplete();
                    break;

                case 101:
                    // The clear succeeded, so the local list is emptied in place instead of being
                    // re-fetched.
                    if (mTopicTipListBean != null) {
                        mPullRefreshListView.resetLoadMoreState();
                        mTopicTipListBean.getData().clear();
                        mTopicTipListAdapter.notifyDataSetChanged();
                    }
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
        }
    }

    @Override
    public void onStart(int requestId) {
        switch (requestId) {
            case 100:
                // The loading placeholder appears only for the very first load; refreshes and
                // load-more keep the current list visible.
                if (mTopicTipListBean == null) {
                    mPullRefreshListView.showLoadingView(mListHelper.getLoadingView(), "0");
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        mPullRefreshListView.onRefreshComplete();
        if (mTopicTipListBean != null && mTopicTipListBean.getData() != null) {
            // Infers from the loaded count whether the end was already reached. With list_size 20,
            // 27 items leave remainder 7 and keep the no-more-data footer, while 40 items leave 0
            // and allow another load-more.
            if (mTopicTipListBean.getData().size() % mTopicTipListBean.getList_size() > 0) {
                mPullRefreshListView.showNoMoreData();
            } else {
                mPullRefreshListView.resetLoadMoreState();
            }
        }

        switch (requestId) {
            case 100:
                // The retry view appears only when nothing has been loaded yet; the current cursor
                // is passed along with this activity as the retry listener.
                if (mTopicTipListBean == null) {
                    mPullRefreshListView.showRetryView(mListHelper.getRetryView(), this, mLastId);
                }
                break;
        }
    }
    
    @Override
    public void onUserAvatarClick(int position) {
        Bundle bundle = new Bundle();
        // position indexes mTopicTipListBean's data list directly; the page router is asked for
        // page 1 with the sender's user_id.
        bundle.putString("user_id", mTopicTipListBean.getData().get(position).getFrom_user_id());
        AccountManager.getInstance().getPageRouter().openPage(this,1,bundle);
    }

    @Override
    public void onTopicItemClick(int position) {
        String type = mTopicTipListBean.getData().get(position).getFrom_type();
        Bundle bundle = new Bundle();
        // Type "1" opens the topic detail and type "2" opens the comment's second-level list; any
        // other type does nothing.
        if ("1".equals(type)) {
            String from_floor = mTopicTipListBean.getData().get(position).getFrom_floor();
            int lastFloor = 0;
            try {
                lastFloor = Integer.parseInt(from_floor);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Passes the floor one lower: from_floor "5" gives mLastFloor "4", while a non-numeric
            // value leaves 0 and gives "-1".
            lastFloor--;
            bundle.putString("mLastFloor", String.valueOf(lastFloor));
            bundle.putString("from", "message");
            bundle.putString("topic_id", mTopicTipListBean.getData().get(position).getTo_id());
            ActivityLauncher.startActivity(this, TopicDetailActivity.class, bundle);
        } else if ("2".equals(type)) {
            bundle.putBoolean("openFromNotify", true);
            bundle.putString("comment_id", mTopicTipListBean.getData().get(position).getTo_id());
            ActivityLauncher.startActivity(this, SecondCommentListActivity.class, bundle);
        }
    }

    /**
     * Lets the base helper read the current list bean, and routes refresh and load-more to fetches
     * with the right cursor.
     */
    private class TopicMessagesListHelper<TopicTipListBean> extends BaseListHelper {

        public TopicMessagesListHelper(Context context, PullToRefreshListView listView) {
            super(context, listView);
        }

        @Override
        public ListBean getListBean() {
            return mTopicTipListBean;
        }

        @Override
        public void onRefresh() {
            mLastId = "0";
            initMessageTopicMessage(false);
        }

        @Override
        public void onLoadMore() {
            if (mTopicTipListBean != null && mTopicTipListBean.getSize() > 0) {
                // Load-more uses the id of the last loaded item as its cursor. It is skipped
                // before the first page or on an empty list.
                mLastId = mTopicTipListBean.getData().get(mTopicTipListBean.getSize() - 1).getId();
                mPullRefreshListView.showLoadingMore();
                initMessageTopicMessage(false);
            }
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        }

    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        clearMessageTopicMessage();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {
    }

    @Override
    public void onRequestRetry() {
        // Retrying the first load restarts from cursor "0".
        mLastId = "0";
        initMessageTopicMessage(false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // A load-more retry rebuilds the cursor from the last loaded item, or starts over if no
        // page was ever loaded.
        if (mTopicTipListBean == null) {
            mLastId = "0";
        } else {
            mLastId = mTopicTipListBean.getData().get(mTopicTipListBean.getSize() - 1).getId();
        }
        mPullRefreshListView.showLoadingMore();
        initMessageTopicMessage(false);
    }
}
