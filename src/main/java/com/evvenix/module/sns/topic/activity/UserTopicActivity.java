/*
 * Lists a user's topics through UserUgcDao and acts on them through TopicDao, with this activity
 * as the listener of both, so plain numeric request codes decide which branch handles a callback.
 * Paging goes through BaseListHelper: refresh and retry load from "0", and load-more passes the id
 * of the last row of mTopicListBean, which a first page replaces and a later page extends through
 * the adapter. A vote reloads from the start, while a confirmed delete removes the row locally. A
 * delete asks first in a dialog whose request code 1001 carries the row's position.
 */
package com.evvenix.module.sns.topic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.bean.Params;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.UserUgcDao;
import com.evvenix.module.sns.topic.adapter.TopicListAdapter;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.module.sns.topic.listener.TopicActionListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.dialogs.DialogButtonListener2;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListHelper;
import com.evvenix.ui.BaseActivity;

import java.util.HashMap;

/**
 * A user's topics or favourites (user-content code 1), with extras "user_id", "type" (other_topic,
 * my_topic or fav) and "count", paged by the last row's id. Request codes: 100 a page, 101 delete,
 * 102 vote.
 */
public class UserTopicActivity extends BaseActivity implements ResponseCallback, RetryListener,
        TopicActionListener, DialogButtonListener2 {

    private String mUserId;
    private String mType;
    /**
     * Id the current or latest request started after; "0" means a first page, which replaces the
     * list.
     */
    private String mLastId = "0";
    /**
     * Null until the first page arrives; onStart, onSuccess and onLoadMore test this to tell the
     * first load from later ones.
     */
    private TopicListBean mTopicListBean;
    private UserUgcDao mUserUgcDao;
    private TopicDao mTopicDao;
    private TopicListAdapter mTopicListAdapter;
    private PullToRefreshListView mPullRefreshListView;
    private BaseListHelper mListHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_pull_refresh_listview);
        setActionBar();
        mUserId = getIntent().getStringExtra("user_id");
        mType = getIntent().getStringExtra("type");
        String count = getIntent().getStringExtra("count");
        // The title follows the type: fav, my_topic, or anything else shown as another user's
        // topics. A count other than null or "0" is appended; for example, count "12" adds "(12)"
        // after the title.
        int title = "fav".equals(mType) ? R.string.user_my_fav
                : "my_topic".equals(mType) ? R.string.user_my_topic : R.string.user_topic;
        setTitle(getString(title) + (count == null || "0".equals(count) ? "" : "(" + count + ")"));

        mUserUgcDao = new UserUgcDao(this);
        mUserUgcDao.setListener(this);
        mTopicDao = new TopicDao(this);
        mTopicDao.setListener(this);
        mTopicListAdapter = new TopicListAdapter(this, this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull only from the top; further pages come from BaseListHelper's load-more.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setRetryListener(this);
        mPullRefreshListView.setAdapter(mTopicListAdapter);
        mListHelper = new BaseListHelper(this, mPullRefreshListView) {
            @Override
            public ListBean getListBean() {
                return mTopicListBean;
            }

            @Override
            public void onRefresh() {
                loadTopics("0");
            }

            @Override
            public void onLoadMore() {
                // No load-more until a non-empty page exists, because the next request needs the
                // id of the last row.
                if (mTopicListBean != null && mTopicListBean.getSize() > 0) {
                    onRequestLoadMoreRetry();
                }
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the row's own views take its taps (onTopicItemClick)
            }
        };
        loadTopics("0");
    }

    private void loadTopics(String lastId) {
        // Recorded before the request, because onStart, onSuccess and onError read it afterwards.
        mLastId = lastId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[userid]", mUserId);
        params.put("params[type]", mType);
        params.put("params[last_id]", lastId);
        mUserUgcDao.getUserTopicList(params, 100);
    }

    @Override
    public void onStart(int requestCode) {
        // The full loading view shows only before the first page; later loads use the pull-down
        // indicator or the load-more footer.
        if (requestCode == 100 && mTopicListBean == null) {
            mPullRefreshListView.showLoadingView(mListHelper.getLoadingView(), mLastId);
        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        switch (requestCode) {
            case 100:
                TopicListBean page = (TopicListBean) baseBean;
                mPullRefreshListView.onRefreshComplete();
                // The empty view is attached only once a response has arrived, so it does not show
                // while the first page is still loading.
                mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon__4,
                        getString(R.string.topic_empty)));
                // A first page (no bean yet, or last id "0") replaces the rows and resets
                // load-more; a later page is appended.
                if (mTopicListBean == null || "0".equals(mLastId)) {
                    mTopicListBean = page;
                    mTopicListAdapter.setDataList(page.getData());
                    mPullRefreshListView.resetLoadMoreState();
                } else {
                    mTopicListAdapter.addDataList(page.getData());
                }
                // Fewer rows than list_size marks the end; for example, 7 rows of a list_size of
                // 20 stops load-more.
                if (page.getData().size() < page.getList_size()) {
                    mPullRefreshListView.showNoMoreData();
                }
                break;
            case 101:
                // The position given to delTopic comes back in the result; the cast to int picks
                // remove(int index) rather than remove(Object).
                mTopicListBean.getData().remove((int) ((Integer) baseBean.getParams()));
                mTopicListAdapter.notifyDataSetChanged();
                break;
            // A vote reloads the first page instead of editing the row in place.
            case 102:
                // the server's counts and votes
                loadTopics("0");
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (requestCode == 100) {
            // Only a failed page load changes the screen, showing a retry view tied to the last
            // id; failed deletes and votes leave the list as it is.
            mPullRefreshListView.showRetryView(mListHelper.getRetryView(), this, mLastId);
        }
    }

    @Override
    public void onRequestRetry() {
        // Retry starts over from the first page.
        loadTopics("0");
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // Shows the footer, then asks for the page after the last row's id; this needs at least
        // one row, which onLoadMore checks before calling here.
        mPullRefreshListView.showLoadingMore();
        loadTopics(mTopicListBean.getItem(mTopicListBean.getSize() - 1).getId());
    }

    @Override
    public void onTopicItemClick(int position) {
        String topicId = mTopicListBean.getData().get(position).getId();
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", topicId);
        ActivityLauncher.startActivity(this, TopicDetailActivity.class, bundle);
        // Records the opened topic id in the adapter and redraws, so the row can reflect it.
        mTopicListAdapter.addTopicStatus(topicId);
        mTopicListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTopicCommentClick(int position) {
        // A tap on the comment count opens the same detail screen as a tap on the row.
        onTopicItemClick(position);
    }

    @Override
    public void onUserAvatarClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", mTopicListBean.getData().get(position).getUser_id());
        AccountManager.getInstance().getPageRouter().openPage(this, 1, bundle);
    }

    @Override
    public void onTopicUpClick(int position, boolean isUp) {
        vote(position, 0, isUp);
    }

    @Override
    public void onTopicDownClick(int position, boolean isDown) {
        vote(position, 1, isDown);
    }

    /** Logged out, the login page; else sets (add) or takes back the vote (0 up, 1 down). */
    private void vote(int position, int action, boolean add) {
        if (!AccountManager.getInstance().getSession().isLoggedIn()) {
            AccountManager.getInstance().getPageRouter().openPage(this, 0, null);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Target type "0" is sent for a topic, where TopicDetailActivity sends "1" for a comment.
        params.put("params[target_type]", "0");
        params.put("params[target_id]", mTopicListBean.getData().get(position).getId());
        params.put("params[action]", String.valueOf(action));
        // The position goes with the request, though on success the list is reloaded anyway.
        mTopicDao.upTopic(params, 102, position, action, add);
    }

    @Override
    public void onTopicDelClick(int position) {
        // Nothing is deleted yet: the dialog keeps the position in Params, and the delete waits
        // for onPositiveButtonClicked under request code 1001.
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.dialog_tip_title).setMessage(R.string.del_topic)
                .setRequestCode(1001).setPositiveButtonText(R.string.positive_del)
                .setParams(new Params(position)).setNegativeButtonText(R.string.negative_button).show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        if (requestCode == 1001) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The row's id is read when the button is pressed, from the position stored when the
            // dialog was built.
            map.put("params[id]", mTopicListBean.getData().get(params.args1).getId());
            mTopicDao.delTopic(map, 101, params.args1);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {
    }
}
