/*
 * Searches topics by keyword and shows the matches in a list whose pull gestures are disabled,
 * paging through results by the id of the last loaded topic. The search button stores the trimmed
 * keyword, resets the cursor and the stored bean, and calls searchTopic. searchTopic sends request
 * 100 through TopicDao, and the answer returns to onStart, onSuccess or onError here. The first
 * response becomes mTopicListBean, and the adapter receives it together with the keyword; later
 * pages are appended to its data list in place. mSearchKey and mLastId are shared by the button
 * handler, the list helper and the retry callbacks.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.module.sns.AppResources;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.adapter.TopicSearchListAdapter;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.module.sns.topic.widget.ClearEditText;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.StringUtils;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.lib.chatwidget.StatusBarUtils;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListHelper;
import com.evvenix.ui.BaseActivity;

import java.util.HashMap;

public class TopicSearchActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, RetryListener {
    private static final String TYPE_ALL = "1";
    private ImageView mBackBtn, mSearchBtn;
    private ClearEditText mClearEditText;
    private String mSearchKey;
    private String mType = TYPE_ALL;
    /**
     * Null before the first response of each search. The search button sets it back to null, so
     * the next response replaces the old results rather than being appended to them.
     */
    private TopicListBean mTopicListBean = null;
    private TopicDao mTopicDao = null;
    private TopicSearchListAdapter mTopicSearchListAdapter;
    protected PullToRefreshListView mPullRefreshListView;
    private TopicSearchListHelper mListHelper;
    /**
     * Cursor for request 100: "0" for a new search or a retry, otherwise the id of the last loaded
     * topic.
     */
    protected String mLastId = "0";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_topic_search);

        mTopicDao = new TopicDao(this);
        mTopicDao.setListener(this);
        hiddenAcitonBar();
        initTitle();
        StatusBarUtils.setup(mClearEditText);
        initList();
        
    }

    private void initTitle() {
        mBackBtn = (ImageView) findViewById(AppResources.IdRes.back);
        mSearchBtn = (ImageView) findViewById(AppResources.IdRes.search);
        mClearEditText = (ClearEditText) findViewById(AppResources.IdRes.search_edittext);

        mBackBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
    }
    
    private void initList() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(AppResources.IdRes.pull_refresh_list);
        // Pull gestures are turned off; this activity is registered as the retry listener.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setRetryListener(this);
        mTopicSearchListAdapter = new TopicSearchListAdapter(this);
        mPullRefreshListView.setAdapter(mTopicSearchListAdapter);
        mListHelper = new TopicSearchListHelper(this,mPullRefreshListView);
    }

    @Override
    public void onSuccess(int requestId, BaseBean data) {
        // The footer is set up on every response, before the list is updated.
        mPullRefreshListView.initFooter(this);
        
        switch (requestId) {
        case 100:
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setEmptyView(EmptyViewFactory.createTextEmptyView(this,
                    this.getString(AppResources.StringRes.search_topic_empty)));
                // New search: the response becomes the model, and the adapter gets the keyword
                // along with it.
                if(mTopicListBean == null){
                    mTopicListBean = (TopicListBean) data;
                    mTopicSearchListAdapter.setDataList(mTopicListBean.getData(),mSearchKey);
                    mPullRefreshListView.resetLoadMoreState();
                    //如果有数据且小于list_size，显示到底
                    if (mTopicListBean == null || mTopicListBean.getData().isEmpty() || mTopicListBean.getData().size() >= mTopicListBean.getList_size()) {
                        break;
                    }
                    mPullRefreshListView.showNoMoreData();
                }else{
                    TopicListBean dataBean = (TopicListBean) data;
                    // Follows the same paging rule as a load-more. Cursor "0" replaces the list,
                    // and a page shorter than list_size, such as 5 of 20, marks the end.
                    if ("0".equals(mLastId)) {
                        mTopicListBean.getData().clear();
                    }
                    if (dataBean.getData().isEmpty()) {
                        if (!"0".equals(mLastId)) {
                            mPullRefreshListView.showNoMoreData();
                        } else {
                            mPullRefreshListView.resetLoadMoreState();
                        }
                    } else {
                        if (dataBean.getData().size() < dataBean.getList_size()) {
                            mPullRefreshListView.showNoMoreData();
                        }
                        mTopicListBean.getData().addAll(dataBean.getData());
                    }
                    mTopicSearchListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onStart(int requestId) {
        switch (requestId) {
        case 100:
            // Shown for every request 100, not only for the first page.
            mPullRefreshListView.showLoadingView(mListHelper.getLoadingView(), "0");
            break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        switch (requestId) {
        case 100:
            // Any failure shows the retry view and passes the cursor of the failed request.
            mPullRefreshListView.showRetryView(mListHelper.getRetryView(), this, mLastId);
            break;
        }
    }

    @Override
    public void onRequestRetry() {
        mLastId ="0";
        searchTopic();
    }

    @Override
    public void onRequestLoadMoreRetry() {
        if(mTopicListBean == null){
            mLastId ="0";
        }else{
            // Uses the last loaded topic's id, so the failed page is requested again.
            mLastId = mTopicListBean.getItem(mTopicListBean.getSize() - 1).getId();
        }
        mPullRefreshListView.showLoadingMore();
        searchTopic();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == AppResources.IdRes.back) {
            finish();
        } else if (viewId == AppResources.IdRes.search) {
            // A blank keyword only shows a toast. A new search resets the cursor and drops the old
            // results, so onSuccess treats the response as a first page.
            if (StringUtils.isEmpty(mClearEditText.getText().toString().trim())) {
                ToastUtil.showToast(getCurrentActivity(), getResources().getString(AppResources.StringRes.no_Search_key));
            } else {
                mSearchKey = mClearEditText.getText().toString().trim();
                mLastId = "0";
                mTopicListBean = null;
                searchTopic();
            }
        }
    }

    private class TopicSearchListHelper<TopicListBean> extends BaseListHelper{

        public TopicSearchListHelper(Context context, PullToRefreshListView listView) {
            super(context, listView);
        }

        @Override
        public ListBean getListBean() {
            return mTopicListBean;
        }

        @Override
        public void onRefresh() {
           mLastId = "0";
           searchTopic();
        }

        @Override
        public void onLoadMore() {
            if (mTopicListBean != null && mTopicListBean.getSize() > 0) {
                mPullRefreshListView.showLoadingMore();
                // The cursor is the last loaded topic's id; nothing happens before the first page
                // or on empty results.
                mLastId = mTopicListBean.getItem(mTopicListBean.getSize() - 1).getId();
                searchTopic();
            }
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
               // Positions at or beyond the data size are ignored.
               if (position < mTopicListBean.getData().size()) {
                   Bundle bundle = new Bundle();
                   bundle.putString("topic_id", mTopicListBean.getData().get(position).getId());
                   ActivityLauncher.startActivity(TopicSearchActivity.this, TopicDetailActivity.class, bundle);
                }
        }
    }
    
    private void searchTopic (){
        // Sends a request when the box holds text or when paging past the first page. The keyword
        // sent is mSearchKey from the last search, not the box's current text, and the soft
        // keyboard is hidden after sending.
        if (!StringUtils.isEmpty(mClearEditText.getText().toString().trim()) || !"0".equals(mLastId)) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("params[keyword]", mSearchKey);
            para.put("params[last_id]", mLastId);
            mTopicDao.searchTopics(para, 100);
            hideSoftInput();
        }
    }
}
