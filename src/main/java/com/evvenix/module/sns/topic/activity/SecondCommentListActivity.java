/*
 * Shows one comment's thread and keeps it in step with the server by reloading the whole thread
 * after each change. Every server call goes through one TopicDao whose listener is this activity,
 * so onStart, onSuccess and onError tell calls apart only by request code: loading the thread,
 * sending a reply from the ReplyBar, or deleting a row. A successful send, or a delete of a reply,
 * ends in loadReplies again, so the adapter holds what the server last returned rather than local
 * edits.
 */
package com.evvenix.module.sns.topic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.adapter.SecondCommentsListAdapter;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.CommentListBean;
import com.evvenix.module.sns.topic.listener.CommentItemClickListener;
import com.evvenix.module.sns.topic.widget.ReplyBar;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The thread of comment "comment_id": the comment, then its replies. A tap on a row's text replies
 * to its author, a row's delete button deletes it (deleting the comment itself closes the
 * screen), pull-down reloads; the reply bar replies to the comment.
 */
public class SecondCommentListActivity extends BaseActivity implements ResponseCallback, RetryListener,
        CommentItemClickListener {

    /**
     * Request codes given to TopicDao, and to the ReplyBar for sends; the callbacks branch on
     * them, so the three values must stay distinct.
     */
    private static final int REQUEST_REPLIES = 100;
    private static final int REQUEST_SEND = 101;
    private static final int REQUEST_DELETE = 102;

    /**
     * Id of the comment whose thread is shown; it is sent as the thread to load and, through the
     * ReplyBar, as the parent every reply attaches to.
     */
    private String mCommentId;
    private TopicDao mTopicDao;
    private PullToRefreshListView mListView;
    private SecondCommentsListAdapter mAdapter;
    private ReplyBar mReplyBar;
    private View mLoadingView;
    private View mRetryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_comment_list);
        mCommentId = getIntent().getStringExtra("comment_id");
        mTopicDao = new TopicDao(this);
        mTopicDao.setListener(this);
        // Inflated once without a parent and handed to the list whenever the thread is loading or
        // has failed to load.
        mLoadingView = getLayoutInflater().inflate(R.layout.global_empty_loading, null);
        mRetryView = getLayoutInflater().inflate(R.layout.global_retry_loading, null);
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mAdapter = new SecondCommentsListAdapter(this, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadReplies();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // The bar sends through the same DAO with REQUEST_SEND, so a reply's success or failure
        // arrives in onSuccess and onError here.
        mReplyBar = new ReplyBar(this, mTopicDao, REQUEST_SEND, null, mCommentId);
        loadReplies();
    }

    private void loadReplies() {
        Map<String, String> params = new HashMap<String, String>();
        // The whole thread is requested by comment id alone; no page, floor or last-id parameter
        // is sent.
        params.put("params[comment_id]", mCommentId);
        mTopicDao.getCommentReplies(params, REQUEST_REPLIES);
    }

    @Override
    public void onStart(int requestCode) {
        // Only a thread load shows the loading view; sends and deletes start without changing the
        // list.
        if (requestCode == REQUEST_REPLIES) {
            mListView.showLoadingView(mLoadingView, "0");
        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean result) {
        if (requestCode == REQUEST_REPLIES) {
            // Replaces all rows with the returned list, in which row 0 is the comment itself, as
            // onCommentItemClick and the delete branch below rely on.
            mAdapter.setDataList(((CommentListBean) result).getData());
            mListView.onRefreshComplete();
            // The thread arrives whole, so no further page is offered.
            mListView.showNoMoreData();
        } else if (requestCode == REQUEST_SEND) {
            // Clears the bar and closes the keyboard before reloading, so the new reply appears in
            // the refreshed thread.
            mReplyBar.reset();
            hideSoftInput();
            loadReplies();
        } else if (requestCode == REQUEST_DELETE) {
            // The result carries the position that onCommentDelClick gave delComment. Position 0
            // is the comment itself, whose thread is gone, so the screen closes; any other
            // position was a reply and the thread reloads. For example, deleting row 3 reloads,
            // deleting row 0 finishes.
            if ((Integer) result.getParams() == 0) {
                finish();
            } else {
                loadReplies();
            }
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (requestCode == REQUEST_REPLIES) {
            // A failed thread load covers the list with a retry view whose retry reaches
            // onRequestRetry; failed sends and deletes only show the error message.
            mListView.showRetryView(mRetryView, this, "0");
        } else {
            ToastUtil.showToast(this, error.getMessage());
        }
    }

    @Override
    public void onRequestRetry() {
        loadReplies();
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // the thread comes whole in one page: there is no next page to retry
    }

    /** Row 0 is the comment: a reply to it; a later row: a reply to that reply's author. */
    @Override
    public void onCommentItemClick(int position) {
        CommentBean row = mAdapter.getList().get(position);
        // mCommentId is the parent in both cases, so every reply made here joins this same thread;
        // the name shown in the bar comes from the tapped row.
        mReplyBar.replyTo(mCommentId, position == 0 ? null : row.getUser_id(), row.getUser_name());
    }

    @Override
    public void onCommentDelClick(int position) {
        Map<String, String> params = new HashMap<String, String>();
        // Deletes by the row's id and passes the row's position along; it returns in onSuccess to
        // choose between finishing and reloading.
        params.put("params[id]", mAdapter.getList().get(position).getId());
        mTopicDao.delComment(params, REQUEST_DELETE, position);
    }

    @Override
    public void onCommentItemLongClick(int position) {
    }
}
