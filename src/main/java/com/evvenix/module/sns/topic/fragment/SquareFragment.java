/*
 * Shows the square list of topics in a pull-to-refresh list and lets the user vote topics up or
 * down, delete them and open their detail page. Every server call goes through one TopicDao built
 * in onCreate, with this fragment as its listener. The request id passed with each call (100 list
 * page, 101 delete, 102 vote, 104 fetch vote state) picks the branch in onSuccess that applies the
 * reply. Paging is keyed by mLastId: "0" asks for the first page and replaces the stored items,
 * while the id of the last loaded topic asks for the next page and appends to it. mTopicListBean
 * holds the loaded topics, whose list is handed to the adapter, and the vote, delete and detail
 * handlers all address topics by adapter position in that list.
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.Params;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.adapter.TopicListAdapter;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.module.sns.topic.listener.TopicActionListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.dialogs.DialogButtonListener2;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 大厅页面
 */
public class SquareFragment extends AbstractListFragment implements TopicActionListener, ResponseCallback, DialogButtonListener2, RetryListener {

    public static final String TAG = "SquareFragment";

    /**
     * Null until the first list reply arrives; onSuccess and onStart use that null to tell the
     * first load apart from later refreshes and paging.
     */
    private TopicListBean mTopicListBean = null;

    private TopicDao mTopicDao = null;

    private TopicListAdapter mTopicListAdapter = null;

    /**
     * Position saved by updateUpDownStatus and read back when the 104 reply arrives. Only the
     * latest call's position is kept, so a second call made before the first reply overwrites it.
     */
    private int mCurrPos = 0;

    /**
     * Set once a vote reply is applied and handed to the next detail page as "is_up", then cleared
     * there, so only the first detail page opened after a vote sees true.
     */
    private boolean isOperateUp = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullRefreshListView.setRetryListener(this);
        // The adapter is attached before the first request is sent, so any list reply finds
        // mTopicListAdapter already set.
        buildListAdapter();
        // onCreate has already built mTopicDao at this point, so this first load is really sent;
        // mLastId comes from the base class.
        initTopicList(mLastId, true);
    }

    /**
     * 初始化数据
     */
    private void initTopicList(String lastId, boolean isShowLoading) {
        // With no DAO yet, for instance when setUserVisibleHint is called before onCreate, the
        // request is skipped instead of failing.
        if (mTopicDao != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("params[lastId]", lastId);
            // Id 100 routes the reply to the list branches of onSuccess, onStart and onError;
            // isShowLoading is only passed through to the DAO.
            mTopicDao.getSquareList(map, 100, isShowLoading);
        }
    }

    @Override
    protected void initTitle(View view) {

    }

    @Override
    protected void buildListAdapter() {
        mTopicListAdapter = new TopicListAdapter(getActivity(), this);
        // When topics are already loaded, the new adapter gets that data at once instead of
        // staying empty until the next reply.
        if (mTopicListBean != null) {
            mTopicListAdapter.setDataList(mTopicListBean.getData());
        }
        mPullRefreshListView.setAdapter(mTopicListAdapter);
    }

    @Override
    protected void loadNewMsg() {
        // "0" as last id asks for the first page; onSuccess sees the same "0" and clears the old
        // items before adding the reply.
        mLastId = "0";
        initTopicList(mLastId, false);
    }

    @Override
    protected void loadOldMsg() {
        // The page key is the id of the last loaded topic, so with no topics loaded a pull for
        // older items sends nothing.
        if (null != mTopicListBean && mTopicListBean.getSize() > 0) {
            mPullRefreshListView.showLoadingMore();
            // For example, with 20 topics loaded, the id of item 19 becomes the key for the next
            // page.
            mLastId = mTopicListBean.getItem(mTopicListBean.getSize() - 1).getId();
            initTopicList(mLastId, false);
        }
    }

    @Override
    protected void listViewItemClick(AdapterView listView, View view, int position, long id) {

    }

    @Override
    public TopicListBean getList() {
        return mTopicListBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The DAO reports each request's start, success and failure to this fragment through the
        // listener set here.
        mTopicDao = new TopicDao(getActivity());
        mTopicDao.setListener(this);
    }

    @Override
    public void onSuccess(int requestId, BaseBean result) {
        if (result != null) {
            switch (requestId) {
                case 100:
                    // Each list reply ends the pull indicator and re-arms the empty view and the
                    // pull-from-start mode, whatever the page held.
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(), R.drawable.empty_icon__4, getString(R.string.topic_empty)));
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    // The first reply is stored whole and its list handed to the adapter; later
                    // replies are merged into the stored list below.
                    if (mTopicListBean == null) {
                        mTopicListBean = (TopicListBean) result;
                        mTopicListAdapter.setDataList(mTopicListBean.getData());
                        mPullRefreshListView.resetLoadMoreState();
                    } else {
                        TopicListBean tempBean = (TopicListBean) result;
                        // A "0" key means a refresh, so the old items are dropped before the new
                        // first page is added.
                        if ("0".equals(mLastId)) {
                            mTopicListBean.getData().clear();
                        }
                        // An empty page while paging means the end was reached; an empty first
                        // page just resets the load-more footer.
                        if (tempBean.getData().isEmpty()) {
                            // 已全部加载完毕
                            if (!"0".equals(mLastId)) {
                                mPullRefreshListView.showNoMoreData();
                            } else {
                                mPullRefreshListView.resetLoadMoreState();
                            }
                        } else {
                            // A page shorter than list_size is the last one. For example,
                            // list_size 20 with 12 items returned shows the no-more footer and
                            // still appends the 12 items.
                            if (tempBean.getData().size() < tempBean.getList_size()) {
                                mPullRefreshListView.showNoMoreData();
                            }
                            mTopicListBean.getData().addAll(tempBean.getData());
                        }
                        mTopicListAdapter.notifyDataSetChanged();
                    }

                    break;
                case 101:
                    if (null != result) {
                        // The params carry the deleted position as an Integer; unboxing it to int
                        // selects List.remove(int), so the item is removed by index rather than by
                        // matching an object.
                        getList().getData().remove((int) ((Integer) result.getParams()));
                        mTopicListAdapter.notifyDataSetChanged();
                    }
                    break;
                case 102:
                    // Vote replies carry the position and the direction that was sent.
                    updateListViewItem(result);
                    break;
                case 104:
                    // The fetched vote state is applied to the position saved in mCurrPos by
                    // updateUpDownStatus.
                    updateActionsToItem(mCurrPos, (TopicActionBean) result);
                default:
                    break;
            }
        }
    }

    private void updateListViewItem(BaseBean result) {
        // The DAO hands back the ActionParam given with the vote: pos is the adapter position,
        // action is 0 for an up vote and 1 for a down vote in the calls below. A null param skips
        // everything, including the cache update.
        TopicDao.ActionParam param = (TopicDao.ActionParam) result.getParams();

        if (param != null) {
            int pos = param.pos;

            // Header rows shift list positions, so adapter position pos sits at child index pos -
            // start. Example: first visible 3, one header, start 2; pos 4 is list position 5,
            // child 5 - 3 = 2.
            int start = getListView().getFirstVisiblePosition() - getListView().getHeaderViewsCount();
            int end = getListView().getLastVisiblePosition() - getListView().getHeaderViewsCount();
            if (pos >= start && pos <= end) {
                View v = getListView().getChildAt(pos - start);
                String isUp = "";
                String isDown = "";
                int goodCount = 0;
                int badCount = 0;
                // Counts come as strings; a count that fails to parse stays 0, so its shown value
                // becomes 1 or the placeholder text.
                try {
                    // The flags are read before the count parse, so a failed parse still leaves
                    // them set.
                    isUp = getList().getData().get(pos).getIs_up();
                    isDown = getList().getData().get(pos).getIs_down();
                    goodCount = Integer.parseInt(getList().getData().get(pos).getGood_count());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    badCount = Integer.parseInt(getList().getData().get(pos).getDown_count());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The vote is applied locally as a toggle of the stored flag, without waiting for
                // server state.
                if (param.action == 0) {

                    Drawable upPressed = getResources().getDrawable(R.drawable.global_up_p);
                    Drawable upDefault = getResources().getDrawable(R.drawable.global_up_d);
                    // setCompoundDrawables draws each drawable with its current bounds, so the
                    // bounds are set to the minimum size first; without them the icon would not
                    // show at its size.
                    upPressed.setBounds(0, 0, upPressed.getMinimumWidth(), upPressed.getMinimumHeight());
                    upDefault.setBounds(0, 0, upDefault.getMinimumWidth(), upDefault.getMinimumHeight());
                    TextView tv = (TextView) v.findViewById(R.id.topic_up_count);
                    // A stored "0" means not yet voted up, so the vote adds one; any other value
                    // is treated as an existing up vote and removes one.
                    if ("0".equals(isUp)) {
                        // 没点赞，则点赞
                        tv.setText(String.valueOf(goodCount + 1));
                        getList().getData().get(pos).setGood_count(String.valueOf(goodCount + 1));
                        getList().getData().get(pos).setIs_up("1");
                        tv.setCompoundDrawables(upPressed, null, null, null);
                    } else {
                        // 已点赞，取消点赞
                        int res = Math.max(0, goodCount - 1);
                        if (res > 0) {
                            tv.setText(String.valueOf(res));
                        } else {
                            tv.setText("赞");
                        }
                        getList().getData().get(pos).setGood_count(String.valueOf(res));
                        getList().getData().get(pos).setIs_up("0");
                        tv.setCompoundDrawables(upDefault, null, null, null);
                    }
                } else {
                    Drawable downPressed = getResources().getDrawable(R.drawable.global_down_p);
                    Drawable downDefault = getResources().getDrawable(R.drawable.global_down_d);
                    downPressed.setBounds(0, 0, downPressed.getMinimumWidth(), downPressed.getMinimumHeight());
                    downDefault.setBounds(0, 0, downDefault.getMinimumWidth(), downDefault.getMinimumHeight());
                    TextView tv = (TextView) v.findViewById(R.id.topic_down_count);
                    if ("0".equals(isDown)) {
                        // 未踩，则踩
                        tv.setText(String.valueOf(badCount + 1));
                        // The pre-increment stores the same value as the text shown above.
                        getList().getData().get(pos).setDown_count(String.valueOf(++badCount));
                        getList().getData().get(pos).setIs_down("1");
                        tv.setCompoundDrawables(downPressed, null, null, null);
                    } else {
                        // 已踩，则取消踩
                        int res = Math.max(0, badCount - 1);
                        if (res > 0) {
                            tv.setText(String.valueOf(res));
                        } else {
                            tv.setText("踩");
                        }
                        getList().getData().get(pos).setDown_count(String.valueOf(res));
                        getList().getData().get(pos).setIs_down("0");
                        tv.setCompoundDrawables(downDefault, null, null, null);
                    }
                }
            }
            // The stored counts and flags change only when the row is on screen; this flag and the
            // cache refresh run either way.
            isOperateUp = true;
            // Asks the DAO to refresh its cached first page of the square list.
            updateTopicCache("0");
        }
    }

    private void updateActionsToItem(int position, TopicActionBean result) {
        // The position is bounds-checked because the list can shrink between the fetch and its
        // reply.
        if (position < getList().getData().size()) {
            TopicBean topicBean = getList().getData().get(position);
            if (null != topicBean) {
                boolean isUp = result.getData().had_good();
                boolean isDown = result.getData().had_bad();
                int upCount = 0;
                int downCount = 0;
                try {
                    upCount = Integer.parseInt(result.getData().getGood_count());
                    downCount = Integer.parseInt(result.getData().getBad_count());
                } catch (Exception e) {
                    e.printStackTrace();
                    // If either count fails to parse, the method returns before touching the row
                    // or the topic, keeping the old state.
                    return;
                }

                int start = getListView().getFirstVisiblePosition() - getListView().getHeaderViewsCount();
                int end = getListView().getLastVisiblePosition();
                // The row is found with the same child-index arithmetic as in updateListViewItem;
                // a null child leaves the row and the stored topic unchanged.
                if (position >= start && position <= end) {
                    View v = getListView().getChildAt(position - start);
                    if (v != null) {
                        Drawable upPressed = getResources().getDrawable(R.drawable.global_up_p);
                        Drawable upDefault = getResources().getDrawable(R.drawable.global_up_d);
                        upPressed.setBounds(0, 0, upPressed.getMinimumWidth(), upPressed.getMinimumHeight());
                        upDefault.setBounds(0, 0, upDefault.getMinimumWidth(), upDefault.getMinimumHeight());
                        TextView upCountView = (TextView) v.findViewById(R.id.topic_up_count);

                        // The server's flags and counts replace the local ones, undoing any toggle
                        // that got out of step.
                        if (isUp) {
                            // 已经赞过
                            topicBean.setIs_up("1");
                            upCountView.setCompoundDrawables(upPressed, null, null, null);
                        } else {
                            topicBean.setIs_up("0");
                            upCountView.setCompoundDrawables(upDefault, null, null, null);
                        }
                        // A zero count shows the placeholder text instead of a number; the same
                        // rule holds for down votes below.
                        if (upCount > 0) {
                            upCountView.setText(String.valueOf(upCount));
                        } else {
                            upCountView.setText("赞");
                        }
                        topicBean.setGood_count(String.valueOf(upCount));

                        Drawable downPressed = getResources().getDrawable(R.drawable.global_down_p);
                        Drawable downDefault = getResources().getDrawable(R.drawable.global_down_d);
                        downPressed.setBounds(0, 0, downPressed.getMinimumWidth(), downPressed.getMinimumHeight());
                        downDefault.setBounds(0, 0, downDefault.getMinimumWidth(), downDefault.getMinimumHeight());
                        TextView downCountView = (TextView) v.findViewById(R.id.topic_down_count);
                        if (isDown) {
                            // 已经踩过
                            topicBean.setIs_down("1");
                            downCountView.setCompoundDrawables(downPressed, null, null, null);
                        } else {
                            topicBean.setIs_down("0");
                            downCountView.setCompoundDrawables(downDefault, null, null, null);
                        }
                        if (downCount > 0) {
                            downCountView.setText(String.valueOf(downCount));
                        } else {
                            downCountView.setText("踩");
                        }
                        topicBean.setDown_count(String.valueOf(downCount));
                    }
                }
            }
        }
    }

    @Override
    public void onStart(int requestId) {
        switch (requestId) {
            case 100:
                // The full loading view is shown only for the first load; later loads rely on the
                // pull and load-more indicators.
                if (mTopicListBean == null) {
                    mPullRefreshListView.showLoadingView(mLoadingView, "" + mLastId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Showing the page with nothing loaded triggers a silent first-page load; the super call
        // follows either way.
        if (isVisibleToUser && (mTopicListBean == null || mTopicListBean.getData().size() == 0)) {
            mLastId = "0";
            initTopicList(mLastId, false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        switch (requestId) {
            case 100:
                // Only list failures show the retry view; its callbacks are onRequestRetry and
                // onRequestLoadMoreRetry below.
                mPullRefreshListView.showRetryView(mRetryView, this, mLastId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserAvatarClick(int position) {
        Bundle param = new Bundle();
        param.putString("user_id", mTopicListBean.getData().get(position).getUser_id());
        AccountManager.getInstance().getPageRouter().openPage(getActivity(), 1, param);
    }

    @Override
    public void onTopicDelClick(int position) {
        // The dialog targets this fragment with request code 1001 and carries the position in
        // Params, which onPositiveButtonClicked gets back.
        SimpleDialogFragment
                .createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle(R.string.dialog_tip_title).setMessage(R.string.del_topic)
                .setTargetFragment(SquareFragment.this, 1001)
                .setPositiveButtonText(R.string.positive_del).setParams(new Params(position))
                .setNegativeButtonText(R.string.negative_button)
                .setTag("").show();
    }

    @Override
    public void onTopicUpClick(int position, boolean isUpOrDown) {
        // Logged-out users send no vote; instead the topic id and source code 104 go to the page
        // router for a result with request code 104.
        if (AccountManager.getInstance().getSession().isLoggedIn()) {
            upTopicItem(position, isUpOrDown);
        } else {
            Bundle param = new Bundle();
            param.putString("topicid", getList().getData().get(position).getId());
            param.putInt("from", 104);
            AccountManager.getInstance().getPageRouter().gotoPageForResult(getActivity(), 0, param, 104);
        }

    }

    @Override
    public void onTopicDownClick(int position, boolean isUpOrDown) {
        // Same as the up vote, with source and request code 107.
        if (AccountManager.getInstance().getSession().isLoggedIn()) {
            downTopicItem(position, isUpOrDown);
        } else {
            Bundle param = new Bundle();
            param.putString("topicid", getList().getData().get(position).getId());
            param.putInt("from", 107);
            AccountManager.getInstance().getPageRouter().gotoPageForResult(getActivity(), 0, param, 107);
        }

    }

    /**
     * Takes a topic id rather than a position and finds the current position by id. If the id is
     * not in the loaded list, nothing is sent.
     */
    public void activityOnUpItem(String topicId) {
        if (null != mTopicListBean && null != mTopicListBean.getData()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("params[target_type]", "0");
            map.put("params[target_id]", topicId);
            map.put("params[action]", "0");
            int position = -1;
            // Linear scan; the first topic with a matching id wins.
            for (int i = 0; i < mTopicListBean.getData().size(); i++) {
                if (topicId.equals(mTopicListBean.getData().get(i).getId())) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                // The up action is sent with the flag fixed at true.
                mTopicDao.upTopic(map, 102, position, 0, true);
            }
        }
    }

    public void activityOnDownItem(String topicId) {
        if (null != mTopicListBean && null != mTopicListBean.getData()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("params[target_type]", "0");
            map.put("params[target_id]", topicId);
            map.put("params[action]", "1");
            int position = -1;
            for (int i = 0; i < mTopicListBean.getData().size(); i++) {
                if (topicId.equals(mTopicListBean.getData().get(i).getId())) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                // The down action is sent with the flag fixed at true.
                mTopicDao.upTopic(map, 102, position, 1, true);
            }
        }
    }

    public void refreshing() {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.setRefreshing(true);
        }
    }

    public void updateUpDownStatus(int pos) {
        // The position must be inside the loaded list; otherwise no fetch is sent and mCurrPos
        // stays as it was.
        if (null != getList() && null != getList().getData() && getList().getData().size() > pos) {
            mCurrPos = pos;
            String topicId = getList().getData().get(pos).getId();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("params[topicId]", topicId);
            // The 104 reply is applied by updateActionsToItem at mCurrPos.
            mTopicDao.fetchTopicActions(map, 104, false, true);
        }
    }

    private void updateTopicCache(String lastId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("params[lastId]", lastId);
        mTopicDao.updateSquareCache(map);
    }

    public void refreshTopicList(int position) {
        // Removes the topic locally without a server call; the position must be inside the list.
        getList().getData().remove(position);
        if (null != mTopicListAdapter) {
            mTopicListAdapter.notifyDataSetChanged();
        }
    }

    private void upTopicItem(int pos, boolean like) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("params[target_type]", "0");
        map.put("params[target_id]", getList().getData().get(pos).getId());
        map.put("params[action]", "0");
        // Action "0" in the map and code 0 for the DAO both mean an up vote; updateListViewItem
        // reads the code back as param.action.
        mTopicDao.upTopic(map, 102, pos, 0, like);
    }

    private void downTopicItem(int pos, boolean dislike) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("params[target_type]", "0");
        map.put("params[target_id]", getList().getData().get(pos).getId());
        map.put("params[action]", "1");
        // Action "1" and code 1 mean a down vote, handled by the else branch of
        // updateListViewItem.
        mTopicDao.upTopic(map, 102, pos, 1, dislike);
    }

    /**
     * 删除话题
     */
    private void delTopicItem(int pos) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("params[id]", getList().getData().get(pos).getId());
        // Id 101 and the position come back in onSuccess, which removes that index from the list.
        mTopicDao.delTopic(map, 101, pos);
    }

    @Override
    public void onTopicCommentClick(int position) {
        gotoDetailPage(position);
    }

    @Override
    public void onTopicItemClick(int position) {
        gotoDetailPage(position);
    }

    private void gotoDetailPage(int position) {
        // Logs an analytics event each time a detail page is opened from the list.
        MobclickAgent.onEvent(getActivity(), "square_item");
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        intent.putExtra("topic_id", getList().getData().get(position).getId());
        intent.putExtra("is_editor", getList().getData().get(position).getIs_editor());
        intent.putExtra("pos", position);
        // Passes whether a vote was made since the last detail page was opened; the flag is
        // cleared right after.
        intent.putExtra("is_up", isOperateUp);
        // Request code 201 identifies this launch when the detail page returns a result.
        ActivityLauncher.startActivityForResult(getActivity(), intent, 201);
        isOperateUp = false;
        // The topic id is recorded with the adapter, and the list is redrawn 500 ms later rather
        // than at once.
        mTopicListAdapter.addTopicStatus(getList().getData().get(position).getId());
        mPullRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTopicListAdapter.notifyDataSetChanged();
            }
        }, 500);
    }


    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        switch (requestCode) {
            case 1001:
                // Code 1001 matches the delete dialog; args1 is the position stored by
                // onTopicDelClick.
                delTopicItem(params.args1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {

    }

    @Override
    public void onRequestRetry() {
        // A failed list load retries from the first page, showing the load-more indicator.
        mLastId = "0";
        mPullRefreshListView.showLoadingMore();
        initTopicList(mLastId, false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // With nothing loaded, the retry falls back to a full load from "0"; otherwise it repeats
        // the page after the last loaded topic.
        if (null == mTopicListBean || mTopicListBean.getSize() == 0) {
            mLastId = "0";
        } else {
            mLastId = mTopicListBean.getItem(mTopicListBean.getSize() - 1).getId();
        }
        mPullRefreshListView.showLoadingMore();
        initTopicList(mLastId, false);
    }
}
