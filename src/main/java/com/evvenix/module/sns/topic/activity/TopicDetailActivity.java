/*
 * Loads a topic in two steps: the detail request first, and only when it succeeds is the header
 * view built, attached to the list and the adapter set, after which the first comments page is
 * requested. Comment pages chain by floor: mStartFloor marks the first page, and mLoadingFloor
 * records the floor of the request in flight, so onStart and showComments can tell a first page,
 * which replaces the rows, from a later one, which is appended. Sends and deletes reload from the
 * first page, while a vote flips the row in place. TopicContent and TopicVideoPlayHelper call back
 * into listener methods here, which move the player between its container and the header.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.VideoBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.adapter.CommentsListAdapter;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.CommentListBean;
import com.evvenix.module.sns.topic.bean.TopicContentBean;
import com.evvenix.module.sns.topic.listener.CommentActionListener;
import com.evvenix.module.sns.topic.widget.ReplyBar;
import com.evvenix.module.sns.topic.widget.TopicContent;
import com.evvenix.module.sns.topic.widget.TopicVideoPlayHelper;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Topic "topic_id": the topic (TopicContent) as the list's header, then its comments paged by floor
 * from the floor after "mLastFloor". The reply bar replies to the topic, a comment or a reply; a
 * topic video plays at the top of the screen. Every way out returns RESULT_OK with the "pos" it
 * was given.
 */
public class TopicDetailActivity extends BaseActivity implements ResponseCallback, RetryListener,
        CommentActionListener, TopicContent.TopicContentListener, TopicVideoPlayHelper.TopicVideoListener {

    /**
     * Request codes shared by every call on the one TopicDao; onStart, onSuccess and onError
     * branch on them, so they must stay distinct.
     */
    private static final int REQUEST_DETAIL = 100;
    private static final int REQUEST_COMMENTS = 101;
    private static final int REQUEST_SEND = 102;
    private static final int REQUEST_VOTE = 103;
    private static final int REQUEST_DELETE_COMMENT = 104;
    private static final int REQUEST_DELETE_TOPIC = 105;

    private String mTopicId;
    /**
     * Floor the first page starts after, from the "mLastFloor" extra or "0"; any request with this
     * floor counts as a first page.
     */
    private String mStartFloor;
    /**
     * Floor of the latest comments request, set in loadComments just before it is sent; compared
     * with mStartFloor to treat the response as a first or a later page.
     */
    private String mLoadingFloor;
    /**
     * Position given by the caller; it is returned unchanged in the result and also passed to
     * delTopic.
     */
    private int mPos;
    private TopicDao mTopicDao;
    private PullToRefreshListView mListView;
    private CommentsListAdapter mAdapter;
    private FrameLayout mVideoContainer;
    private TopicVideoPlayHelper mVideoPlayHelper;
    private TopicContent mTopicContent;
    private ReplyBar mReplyBar;
    private View mLoadingView;
    private View mRetryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        setActionBar();
        getSupportActionBar().setTitle(getString(R.string.topic_detail_title));
        mTopicId = getIntent().getStringExtra("topic_id");
        mStartFloor = getIntent().getStringExtra("mLastFloor");
        if (mStartFloor == null) {
            mStartFloor = "0";
        }
        mPos = getIntent().getIntExtra("pos", 0);
        // Set at once, so the result is RESULT_OK with "pos" however the screen is left, whether
        // by back or by finish after deleting the topic.
        setResult(RESULT_OK, new Intent().putExtra("pos", mPos));
        mTopicDao = new TopicDao(this);
        mTopicDao.setListener(this);
        mLoadingView = getLayoutInflater().inflate(R.layout.global_empty_loading, null);
        mRetryView = getLayoutInflater().inflate(R.layout.global_retry_loading, null);
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mListView.setRetryListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads only the first comments page; the header built from the detail
                // is kept.
                loadComments(mStartFloor);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row asks for the next page along the same path as a retry
                // after a failed page.
                onRequestLoadMoreRetry();
            }
        });
        // Created here, but set on the list only after the header has been added in onSuccess.
        mAdapter = new CommentsListAdapter(this, this);
        mVideoContainer = (FrameLayout) findViewById(R.id.video_container);
        mVideoPlayHelper = new TopicVideoPlayHelper(this, mVideoContainer);
        mVideoPlayHelper.setTopicVideoListener(this);
        // Sends use REQUEST_SEND on the shared DAO, so their results arrive in this activity's
        // callbacks; replyTo retargets the bar before each reply to a comment.
        mReplyBar = new ReplyBar(this, mTopicDao, REQUEST_SEND, mTopicId, "0");
        loadDetail();
    }

    private void loadDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("params[topic_id]", mTopicId);
        mTopicDao.getTopicDetail(params, REQUEST_DETAIL);
    }

    private void loadComments(String lastFloor) {
        // Recorded before the request, because onStart and showComments run later and need to know
        // which page this is.
        mLoadingFloor = lastFloor;
        Map<String, String> params = new HashMap<String, String>();
        params.put("params[topic_id]", mTopicId);
        params.put("params[last_floor]", lastFloor);
        mTopicDao.getComments(params, REQUEST_COMMENTS);
    }

    @Override
    public void onStart(int requestCode) {
        if (requestCode == REQUEST_DETAIL) {
            mListView.showLoadingView(mLoadingView, "0");
        } else if (requestCode == REQUEST_COMMENTS && !mLoadingFloor.equals(mStartFloor)) {
            mListView.showLoadingMore();
        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean result) {
        if (requestCode == REQUEST_DETAIL) {
            mTopicContent = new TopicContent(this, (TopicContentBean) result, this);
            // The header is added before the adapter is set, the order that ListView required on
            // older Android versions.
            mListView.getRefreshableView().addHeaderView(mTopicContent.getContentView());
            mListView.setAdapter(mAdapter);
            // Comments are requested only after the detail succeeds, so showComments always has
            // mTopicContent to update.
            loadComments(mStartFloor);
        } else if (requestCode == REQUEST_COMMENTS) {
            showComments((CommentListBean) result);
        } else if (requestCode == REQUEST_SEND) {
            mReplyBar.reset();
            hideSoftInput();
            loadComments(mStartFloor);
        } else if (requestCode == REQUEST_VOTE) {
            // The row comes from the pos field of the ActionParam carried in the result.
            CommentBean comment = mAdapter.getList().get(((TopicDao.ActionParam) result.getParams()).pos);
            // A row not yet voted on ("0") becomes voted and gains one; a voted row loses the vote
            // and one count. For example, is_up "0" with good_count "7" becomes "1" and "8", and
            // the reverse turns "8" back to "7".
            boolean added = "0".equals(comment.getIs_up());
            comment.setIs_up(added ? "1" : "0");
            comment.setGood_count(String.valueOf(Integer.parseInt(comment.getGood_count()) + (added ? 1 : -1)));
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_DELETE_COMMENT) {
            // A delete of either a comment or a nested reply reloads from the first page instead
            // of removing a row.
            loadComments(mStartFloor);
        } else if (requestCode == REQUEST_DELETE_TOPIC) {
            ToastUtil.showToast(this, getString(R.string.topic_deleted));
            // finish returns the result set in onCreate, which carries "pos".
            finish();
        }
    }

    /** The first page replaces the rows, a later one is added below; a short page is the last. */
    private void showComments(CommentListBean page) {
        List<CommentBean> comments = page.getData();
        // Ends the pull-down indicator whichever page this was.
        mListView.onRefreshComplete();
        if (mLoadingFloor.equals(mStartFloor)) {
            mAdapter.setDataList(comments);
            // On a first page, a placeholder in row 0 marks a topic with no comments, and the
            // header shows its empty state.
            if (comments.get(0).isEmptyView()) {
                mTopicContent.showCommentEmptyView();
            } else {
                mTopicContent.hideCommentEmptyView();
            }
        } else {
            // Appends to the adapter's own list and redraws it.
            mAdapter.getList().addAll(comments);
            mAdapter.notifyDataSetChanged();
        }
        // A page shorter than the server's list_size, or a placeholder page, ends paging;
        // otherwise the footer is reset so the last row can load again. For example, with
        // list_size 20, a page of 12 rows ends paging and a page of 20 allows another.
        if (comments.size() < page.getList_size() || comments.get(0).isEmptyView()) {
            mListView.showNoMoreData();
        } else {
            mListView.resetLoadMoreState();
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (requestCode == REQUEST_DETAIL) {
            // Without the detail nothing can be shown, so a retry view covers the list; a failed
            // page shows a failed footer instead, and other failures only show a toast.
            mListView.showRetryView(mRetryView, this, "0");
        } else if (requestCode == REQUEST_COMMENTS) {
            mListView.onRefreshComplete();
            mListView.showLoadMoreFailed();
        } else {
            ToastUtil.showToast(this, error.getMessage());
        }
    }

    @Override
    public void onRequestRetry() {
        // Retry starts again from the detail, whose success requests the first comments page
        // again.
        loadDetail();
    }

    /** Asks for the page after the last comment's floor (again, after a failed page). */
    @Override
    public void onRequestLoadMoreRetry() {
        List<CommentBean> comments = mAdapter.getList();
        // With no rows, or only the placeholder, the first page is asked for again; otherwise the
        // next page starts after the last row's floor. For example, a last floor of "40" requests
        // the comments after floor 40.
        if (comments.isEmpty() || comments.get(comments.size() - 1).isEmptyView()) {
            loadComments(mStartFloor);
        } else {
            loadComments(comments.get(comments.size() - 1).getFloor());
        }
    }

    @Override
    public void onCommentItemClick(int position) {
        CommentBean comment = mAdapter.getList().get(position);
        // A reply to the comment itself: the comment's id is the parent and no target user is set.
        mReplyBar.replyTo(comment.getId(), null, comment.getUser_name());
    }

    @Override
    public void onSecondCommentItemClick(int position, int replyPosition) {
        CommentBean comment = mAdapter.getList().get(position);
        CommentBean reply = comment.getComments().get(replyPosition);
        // A reply to a nested reply stays under the top-level comment, with the nested reply's
        // author as the target.
        mReplyBar.replyTo(comment.getId(), reply.getUser_id(), reply.getUser_name());
    }

    @Override
    public void onCommentUpClick(int position) {
        CommentBean comment = mAdapter.getList().get(position);
        Map<String, String> params = new HashMap<String, String>();
        // Target type "1" is sent here for a comment, where UserTopicActivity sends "0" for a
        // topic; the last argument of upTopic is true when is_up is "0".
        params.put("params[target_type]", "1");
        params.put("params[target_id]", comment.getId());
        params.put("params[action]", "0");
        mTopicDao.upTopic(params, REQUEST_VOTE, position, 0, "0".equals(comment.getIs_up()));
    }

    @Override
    public void onUserAvatarClick(int position) {
        Bundle args = new Bundle();
        args.putString("user_id", mAdapter.getList().get(position).getUser_id());
        // Opens page 1 of the account page router with the commenter's id.
        AccountManager.getInstance().getPageRouter().openPage(this, 1, args);
    }

    @Override
    public void onCommentDelClick(int position) {
        deleteComment(mAdapter.getList().get(position).getId(), position);
    }

    @Override
    public void onSecondCommentDelClick(int position, int replyPosition) {
        // The nested reply is deleted by its own id, but the position of its top-level row is what
        // goes to the DAO.
        deleteComment(mAdapter.getList().get(position).getComments().get(replyPosition).getId(), position);
    }

    private void deleteComment(String id, int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("params[id]", id);
        mTopicDao.delComment(params, REQUEST_DELETE_COMMENT, position);
    }

    @Override
    public void onCommentCountClick(int position) {
        Bundle args = new Bundle();
        args.putString("comment_id", mAdapter.getList().get(position).getId());
        // Opens the thread screen for this comment, which reloads the thread itself from
        // "comment_id".
        ActivityLauncher.startActivity(this, SecondCommentListActivity.class, args);
    }

    @Override
    public void onImageClick(int pos, int type) {
    }

    @Override
    public void onCommentItemLongClick(int position) {
    }

    @Override
    public void onSecondCommentLongClick(int position, int replyPosition) {
    }

    @Override
    public boolean checkVideoView() {
        return mVideoPlayHelper.checkVideoView();
    }

    @Override
    public void onDeleteTopic() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("params[id]", mTopicId);
        // Deletes the shown topic, with mPos passed to the DAO; on success the screen shows a
        // toast and finishes.
        mTopicDao.delTopic(params, REQUEST_DELETE_TOPIC, mPos);
    }

    @Override
    public void onPlayClick(int locationY) {
        mVideoPlayHelper.onPlayClick(locationY);
    }

    @Override
    public void onVideoInit(VideoBean videoBean, String title) {
        mVideoPlayHelper.onVideoInit(videoBean, title);
    }

    @Override
    public void addVideoView() {
        // The container holds the player only while the header is marked as playing;
        // removeVideoView undoes both steps together.
        mVideoContainer.addView(mVideoPlayHelper.getContentView());
        mTopicContent.showVideoPlaying();
    }

    @Override
    public void removeVideoView() {
        mVideoContainer.removeAllViews();
        mTopicContent.hideVideoPlaying();
    }

    @Override
    public void sendVideoErrorReport(String videoUrl, Integer code, String reason) {
        Map<String, String> report = new HashMap<String, String>();
        report.put("url", videoUrl);
        report.put("code", String.valueOf(code));
        report.put("reason", reason);
        // Sends failures to the Umeng analytics event "video_error" with URL, code and reason; a
        // null code becomes the text "null" through String.valueOf.
        MobclickAgent.onEvent(this, "video_error", report);
    }

    @Override
    public void sendVideoParseReport() {
        MobclickAgent.onEvent(this, "video_parse_error");
    }

    @Override
    public void smoothScroll(int offsetY) {
        // Scrolls the inner ListView by the given offset over 500 ms.
        mListView.getRefreshableView().smoothScrollBy(offsetY, 500);
    }

    /** Landscape gives the screen to the playing video; portrait brings the bars back. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hiddenAcitonBar();
            // The reply bar is looked up by id each time, and it is hidden together with the
            // action bar so the video can take the whole screen.
            findViewById(R.id.reply_bar).setVisibility(View.GONE);
            mVideoPlayHelper.setOrientationLandspace();
        } else {
            getSupportActionBar().show();
            findViewById(R.id.reply_bar).setVisibility(View.VISIBLE);
            mVideoPlayHelper.setOrientaionPortrait();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player after the base class has run its own teardown.
        mVideoPlayHelper.releaseVideo();
    }
}
