/*
 * Shows one category's topics as a pull-to-refresh list with an advert carousel as the list
 * header. onCreate reads the page index and tag id from the arguments and registers this fragment
 * as callback for both DAOs, so every response comes back through onSuccess, onStart and onError,
 * told apart by request code: 100 for a topic page, 103 for adverts, 104 for one topic's action
 * counts. Page 0 loads once its view exists; other pages load from setUserVisibleHint when first
 * shown. Paging keeps one cursor, mLastId: "0" asks for the newest page and makes the next topic
 * response replace the list, and any other value is the id of the last loaded topic, whose page is
 * appended.
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.bean.AdvertBean;
import com.evvenix.bean.AdvertDataBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.AppResources;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.adapter.RecommendListAdapter;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.component.volley.dao.GameDao;
import com.evvenix.support.lib.autoScrollViewpager.AutoScrollViewPager;
import com.evvenix.support.lib.autoScrollViewpager.ImagePagerAdapter;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendFragment extends AbstractListFragment implements
        ResponseCallback,
        RetryListener {
    public static final String TAG = "RecommendFragment";
    /**
     * Null until the first topic response, which is adopted as the list store; later pages are
     * merged into its data list, the same list the adapter was given.
     */
    private TopicListBean mTopicListBean = null;
    private TopicDao mTopicDao = null;
    private RecommendListAdapter mRecommendListAdapter = null;
    /**
     * Tag id sent as params[tagId]; the "id" argument replaces this default and leaves it null
     * when the arguments lack that key, a case setUserVisibleHint checks.
     */
    private String mType = "0";
    /**
     * Row index of the latest updateUpDownStatus request; the 104 response is applied to whatever
     * row this holds when it arrives.
     */
    private int mCurrPos = 0;
    private GameDao mGameDao;
    private AdvertDataBean mAdvertListDataBean;
    /**
     * Page index from the "pos" argument; page 0 loads in onViewCreated, the others in
     * setUserVisibleHint.
     */
    private int mPos;
    private final static String TYPE_ALL = "0";
    private AutoScrollViewPager viewPager;
    private LinearLayout mOvalLayout;
    private ImagePagerAdapter mImagePagerAdapter;
    private View mHeaderView;
    /**
     * One list object shared with the pager adapter built in onCreateView; setAdvertAdapter
     * refills it in place so the adapter sees new adverts without being rebuilt.
     */
    private ArrayList<AdvertBean> mAdvertBeans = new ArrayList<AdvertBean>();
    private boolean isOperateUp = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated here but added in onViewCreated, because the list view only
        // exists after super.onCreateView has run.
        mHeaderView = inflater.inflate(AppResources.LayoutRes.topic_advert_header_layout, null);
        viewPager = (AutoScrollViewPager) mHeaderView.findViewById(AppResources.IdRes.viewpager);
        mOvalLayout = (LinearLayout) mHeaderView.findViewById(AppResources.IdRes.vb);
        ImageView imgDel = (ImageView) mHeaderView.findViewById(AppResources.IdRes.del_adv);
        // Hiding and removing the header lasts for this view only; a recreated view inflates and
        // adds it again.
        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeaderView.setVisibility(View.GONE);
                getListView().removeHeaderView(mHeaderView);
            }
        });
        // The adapter starts on the still empty shared list with looping off; setAdvertAdapter
        // turns looping on once adverts exist.
        mImagePagerAdapter = new ImagePagerAdapter(getActivity(), mAdvertBeans);
        mImagePagerAdapter.setInfiniteLoop(false);
        viewPager.setAdapter(mImagePagerAdapter);
        mImagePagerAdapter.notifyDataSetChanged();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().addHeaderView(mHeaderView);
        mPullRefreshListView.setRetryListener(this);
        // The adapter must exist before any request goes out, since the topic response writes into
        // mRecommendListAdapter.
        buildListAdapter();
        // Only the first page, or one made visible before it was created, loads here. Other pages
        // wait for setUserVisibleHint so hidden tabs make no requests.
        if (mPos == 0 || getUserVisibleHint()) {
            initAdvertList(true);
            initTopicList(mLastId, mType, true);
        }
    }

    @Override
    protected void buildListAdapter() {
        // A list kept from an earlier view of this fragment is shown at once instead of waiting
        // for a reload.
        mRecommendListAdapter = new RecommendListAdapter(getActivity());
        if (mTopicListBean != null) {
            mRecommendListAdapter.setDataList(mTopicListBean.getData());
        }
        mPullRefreshListView.setAdapter(mRecommendListAdapter);
    }

    /**
     * Request code 100 routes the result to the topic branch of onSuccess; lastId "0" asks for the
     * first page.
     */
    private void initTopicList(String lastId, String type, boolean isShowLoadingView) {
        HashMap<String, String> params;
        params = new HashMap<String, String>();
        params.put("params[tagId]", type);
        params.put("params[lastId]", lastId);
        mTopicDao.getRecommendList(params, 100, isShowLoadingView);
    }

    /**
     * The position key is fixed, so every page of this fragment asks for the same advert slot;
     * code 103 routes the result.
     */
    private void initAdvertList(boolean isShowLoadingView) {
        HashMap<String, String> params;
        params = new HashMap<String, String>();
        params.put("params[position]", "topic_top");
        mGameDao.getHeroAdvertList(params, 103, isShowLoadingView);
    }

    @Override
    protected void initTitle(View view) {

    }

    @Override
    protected void loadNewMsg() {
        // Resetting the cursor makes the topic response clear the old rows before adding the new
        // ones.
        mLastId = "0";
        initAdvertList(false);
        initTopicList(mLastId, mType, false);
    }

    @Override
    protected void loadOldMsg() {
        // Nothing is requested before a first page exists. The cursor becomes the id of the last
        // row, e.g. with 20 rows loaded, the id of row 19, so the request asks for the topics
        // after it.
        if (mTopicListBean != null && mTopicListBean.getSize() > 0) {
            mPullRefreshListView.showLoadingMore();
            mLastId = mTopicListBean.getItem((mTopicListBean.getSize() - 1)).getId();
            initTopicList(mLastId, mType, false);
        }
    }

    @Override
    protected void listViewItemClick(AdapterView parent, View view,
                                     int position, long id) {
        // The click position is used directly as an index into the topic data.
        gotoDetailPage(position);
    }

    @Override
    public TopicListBean getList() {
        return mTopicListBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Both DAOs report to this fragment, so its callbacks see codes from either one: 100 and
        // 104 come from the TopicDao, 103 from the GameDao.
        mTopicDao = new TopicDao(getActivity());
        mTopicDao.setListener(this);
        mGameDao = new GameDao(getActivity());
        mGameDao.setListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Keys match the arguments set in RecommendTabFragment.initFragment.
            mPos = bundle.getInt("pos");
            mType = bundle.getString("id");
        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        if (baseBean != null) {
            switch (requestCode) {
                case 100:
                    mPullRefreshListView.onRefreshComplete();
                    // The empty view is allowed from the first response on, so a list that has not
                    // loaded yet is not shown as empty.
                    mRecommendListAdapter.setIsShowEmptyView(true);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    // First response: its bean becomes the store and is handed to the adapter, so
                    // no separate notify is needed.
                    if (mTopicListBean == null) {
                        mTopicListBean = (TopicListBean) baseBean;
                        mRecommendListAdapter.setDataList(mTopicListBean.getData());
                        mPullRefreshListView.resetLoadMoreState();
                    } else {
                        TopicListBean tempBean = (TopicListBean) baseBean;
                        // Cursor "0" means a refresh, so old rows go before the new ones are
                        // added.
                        if (("0".equals(mLastId))) {
                            mTopicListBean.getData().clear();
                        }
                        // An empty page while paging means the end was reached; an empty refresh
                        // just resets the load-more footer.
                        if (tempBean.getData().isEmpty()) {
                            if (!"0".equals(mLastId)) {
                                mPullRefreshListView.showNoMoreData();
                            } else {
                                mPullRefreshListView.resetLoadMoreState();
                            }
                        } else {
                            // A page shorter than list_size is the last one, e.g. list_size 20 and
                            // 7 rows returned; its rows are still appended.
                            if (tempBean.getData().size() < tempBean.getList_size()) {
                                mPullRefreshListView.showNoMoreData();
                            }
                            mTopicListBean.getData().addAll(tempBean.getData());
                        }
                        mRecommendListAdapter.notifyDataSetChanged();
                    }
                    break;
                case 103:
                    mAdvertListDataBean = (AdvertDataBean) baseBean;
                    // The carousel and its dots are shown only for a non-empty advert list;
                    // otherwise both are hidden while the header itself stays.
                    if (mAdvertListDataBean != null
                            && !mAdvertListDataBean.getData().getList().isEmpty()) {
                        setAdvertAdapter();
                        viewPager.setVisibility(View.VISIBLE);
                        mOvalLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewPager.setVisibility(View.GONE);
                        mOvalLayout.setVisibility(View.GONE);
                    }
                    break;
                case 104:
                    TopicActionBean bean = (TopicActionBean) baseBean;
                    try {
                        // A good_count that is not a number throws here and is caught, leaving the
                        // row unchanged.
                        int upCount = Integer.parseInt(bean.getData().getGood_count());
                        updateActionsToItem(mCurrPos, bean.getData().had_good(), upCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStart(int requestCode) {
        switch (requestCode) {
            case 100:
                // The full loading view appears only before the first page; refresh and paging
                // keep the list on screen.
                if (mTopicListBean == null) {
                    mPullRefreshListView.showLoadingView(mLoadingView, "" + mLastId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 100:
                // Both the retry view and the load-more failure state are set with the current
                // cursor; their retry taps come back to onRequestRetry and onRequestLoadMoreRetry.
                mPullRefreshListView.showRetryView(mRetryView, this, mLastId);
                mPullRefreshListView.showLoadMoreFailed();
                break;
            default:
                break;
        }
    }

    /**
     * Updates the stored count, then patches the row's view directly if it is on screen instead of
     * redrawing the whole list. Visible positions include header rows, so they are shifted into
     * data indexes: with one header and first visible position 3, first is 2, and data row 5 is
     * child 3. A count of 0 hides the label.
     */
    private void updateActionsToItem(int pos, boolean isUp, int count) {
        if (pos < this.getList().getData().size()) {
            TopicBean bean = this.getList().getData().get(pos);
            View view;
            if (bean != null) {
                bean.setGood_count(String.valueOf(count));
                int first = this.getListView().getFirstVisiblePosition() - this.getListView()
                        .getHeaderViewsCount();
                int last = this.getListView().getLastVisiblePosition() - this.getListView().getHeaderViewsCount();
                if (pos >= first && pos <= last) {
                    view = this.getListView().getChildAt(pos - first);
                    TextView tvUpCount = (TextView) view.findViewById(AppResources.IdRes.up_count);
                    if (count > 0) {
                        tvUpCount.setVisibility(View.VISIBLE);
                        tvUpCount.setText("赞 " + String.valueOf(count));
                    } else {
                        tvUpCount.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void setAdvertAdapter() {

        if (mAdvertBeans != null) {
            mAdvertBeans.clear();
        }

        // The list is cleared and refilled rather than replaced, so the adapter's reference stays
        // the one it was built with.
        mAdvertBeans.addAll(mAdvertListDataBean.getData().getList());

        mImagePagerAdapter.setInfiniteLoop(true);
        mImagePagerAdapter.notifyDataSetChanged();
        setOvalLayout(mOvalLayout, AppResources.LayoutRes.news_advert_point,
                AppResources.IdRes.ad_item_v, AppResources.DrawableRes.news_advert_dot_p,
                AppResources.DrawableRes.news_advert_dot_d);
        // Pages advance every 2500 ms; onPause and onResume stop and restart this.
        viewPager.setInterval(2500L);
        viewPager.startAutoScroll();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Lazy load for pages after the first, only while they hold no rows. A tag whose list
        // comes back empty keeps this condition true, so it reloads each time it is shown again.
        if (isVisibleToUser && (mTopicListBean == null || mTopicListBean.getData().size() == 0)
                && mType != null && mPos != 0) {
            mLastId = "0";
            initAdvertList(true);
            initTopicList(mLastId, mType, false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void activityOnUpItem(String topicId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[target_type]", "0");
        params.put("params[target_id]", topicId);
        params.put("params[action]", "0");
        // Looks up the row holding topicId; an id not in the list sends no request.
        int pos = -1;
        for (int i = 0; i < this.mTopicListBean.getData().size(); i++) {
            if (topicId.equals(mTopicListBean.getData().get(i).getId())) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            mTopicDao.upTopic(params, 102, pos, 0, true);
        }
    }

    public void refreshing() {
        // Null before the view exists, in which case nothing happens.
        if (mPullRefreshListView != null) {
            mPullRefreshListView.setRefreshing(true);
        }
    }

    public void updateUpDownStatus(int position) {
        // Positions outside the loaded data are ignored; otherwise the position is stored so the
        // 104 response updates the same row.
        if (this.getList() != null && this.getList().getData() != null
                && this.getList().getData().size() > position) {
            this.mCurrPos = position;
            String id = this.getList().getData().get(position).getId();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[topicId]", id);
            mTopicDao.fetchTopicActions(params, 104, false,
                    true);
        }
    }

    private void gotoDetailPage(int position) {
        // Logs an analytics event, then opens the detail screen with code 201, which
        // RecommendTabFragment.onActivityResult handles by passing the returned "pos" back to
        // updateUpDownStatus.
        MobclickAgent.onEvent(this.getActivity(), "recommend_item");
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        intent.putExtra("topic_id", mTopicListBean.getData().get(position).getId());
        intent.putExtra("is_editor", mTopicListBean.getData().get(position).getIs_editor());
        intent.putExtra("pos", position);
        intent.putExtra("is_up", isOperateUp);
        ActivityLauncher.startActivityForResult(getActivity(), intent, 201);
        isOperateUp = false;
        // Marks the topic through the adapter; the list is redrawn 500 ms later on the list view's
        // handler.
        mRecommendListAdapter.addTopicStatus(mTopicListBean.getData().get(position).getId());
        mPullRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecommendListAdapter.notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    public void onRequestRetry() {
        // Retrying a failed load starts over from the first page.
        mLastId = "0";
        mPullRefreshListView.showLoadingMore();
        initTopicList(mLastId, mType, false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // With no rows the retry asks for the first page; otherwise it repeats the request after
        // the last loaded row.
        if (mTopicListBean == null || mTopicListBean.getSize() == 0) {
            mLastId = "0";
        } else {
            mLastId = mTopicListBean.getItem(mTopicListBean.getSize() - 1).getId();
        }
        mPullRefreshListView.showLoadingMore();
        initTopicList(mLastId, mType, false);
    }

    /**
     * 设置轮播图的点点
     */
    private void setOvalLayout(LinearLayout layout, int pointId, int vId, int selectDrawId,
                               int unSelectDrawId) {
        // One dot per advert is inflated, the first one drawn selected; the pager listener then
        // moves the selection as pages change.
        layout.removeAllViewsInLayout();
        if (layout != null) {
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < mAdvertBeans.size(); i++) {
                layout.addView(mInflater.inflate(pointId, null));
            }
            if (mAdvertBeans.size() > 0) {
                layout.getChildAt(0).findViewById(vId).setBackgroundResource(selectDrawId);
            }
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The listener keeps the current layout and drawables. Each call to setAdvertAdapter
            // replaces the previous listener.
            private final LinearLayout ovalLayout = layout;
            private int selectedPos = 0;
            private int prevPos = 0;
            private final int selectDraw = selectDrawId;
            private final int unSelectDraw = unSelectDrawId;
            private final int itemId = vId;

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Looping pager positions run past the list size, so they are reduced with %: with
                // 3 adverts, position 7 selects dot 1. An empty list returns first, which also
                // avoids a modulo by zero.
                int size = mAdvertBeans.size();
                if (size == 0) {
                    return;
                }
                selectedPos = position % size;
                ovalLayout.getChildAt(prevPos).findViewById(itemId)
                        .setBackgroundResource(unSelectDraw);
                ovalLayout.getChildAt(selectedPos).findViewById(itemId)
                        .setBackgroundResource(selectDraw);
                // prevPos starts at 0 in each new listener, matching the dot selected when the
                // layout was built.
                prevPos = selectedPos;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Autoscroll was only started for a carousel with adverts, so only then is it stopped.
        if (viewPager != null && mAdvertBeans.size() > 0) {
            viewPager.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewPager != null && mAdvertBeans.size() > 0) {
            viewPager.startAutoScroll();
        }
    }
}
