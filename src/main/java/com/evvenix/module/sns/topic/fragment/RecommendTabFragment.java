/*
 * Hosts the topic category tabs. Once the activity exists it requests the label list with code
 * 100, then builds one TextView tab and one RecommendFragment page per label, both at the same
 * index. The ViewAnimator shows child 1 while loading, child 0 on success and child 2 on error,
 * where a tap sends the request again. Tab taps move the pager, page changes select and centre the
 * tab, and detail results with code 201 are passed to the current page.
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.ColumnHorizontalScrollView;
import com.evvenix.module.sns.AppResources;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.TopicSearchActivity;
import com.evvenix.module.sns.topic.adapter.FragmentPagerAdapter;
import com.evvenix.module.sns.topic.bean.TopicLabelBean;
import com.evvenix.module.sns.topic.bean.TopicLabelListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.ui.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendTabFragment extends BaseFragment implements
        ResponseCallback {
    public static String TAG = "RecommendTabFragment";
    private ColumnHorizontalScrollView mColumnHorizontalScrollView = null;
    private LinearLayout mRadioGroup_content = null;
    private ViewPager mViewPager = null;
    /**
     * Screen width in pixels, used both for tab width and for centring the selected tab in
     * selectTab.
     */
    private int mScreenWidth = 0;
    private int mItemWidth = 0;
    /**
     * Index i holds the page for label i, the same index as tab i.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private TopicLabelListBean mTopicLabelListBean = null;
    private ViewAnimator mViewAnimator;
    /**
     * Last page selected in the pager; onActivityResult sends detail results to this page.
     */
    private int currPage = 0;
    private TopicDao mTopicDao = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(AppResources.LayoutRes.fragment_topic_layout,
                container, false);
        initView(mView);
        mViewAnimator = (ViewAnimator) mView
                .findViewById(AppResources.IdRes.view_animator);
        // Child 2 is the error view; tapping it repeats the label request.
        mViewAnimator.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTopicLabelList();
            }
        });
        setUpHeader();
        return mView;
    }

    private void setUpHeader() {
        mView.findViewById(AppResources.IdRes.topic_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "recommend_search");
                ActivityLauncher.startActivity(getActivity(), TopicSearchActivity.class);
            }
        });
        mView.findViewById(AppResources.IdRes.topic_send).setVisibility(View.GONE);
    }

    private void initView(View v) {
        mScreenWidth = DensityUtil.getScreenWidth(getActivity());
        // initTabColumn overwrites this with a seventh of the width before any tab is built.
        mItemWidth = mScreenWidth / 4;
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) v
                .findViewById(AppResources.IdRes.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) v
                .findViewById(AppResources.IdRes.mRadioGroup_content);
        mViewPager = (ViewPager) v.findViewById(AppResources.IdRes.view_pager);
        mViewPager.setOnPageChangeListener(pageListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has run, so mViewAnimator, used by the callbacks, exists when
        // the request starts.
        mTopicDao = new TopicDao(getActivity());
        mTopicDao.setListener(this);
        initTopicLabelList();
    }

    private void initTopicLabelList() {
        HashMap<String, String> params;
        params = new HashMap<String, String>();
        // 只取別名为topic_category的分类
        params.put("params[alias]", "topic_category");
        // Code 100 is the only code onSuccess handles.
        mTopicDao.getTopicLabelsList(params,
                100, true);

    }

    private void initTabColumn() {
        // No labels means no tabs and no pages; the views stay as they were.
        if (mTopicLabelListBean == null || mTopicLabelListBean.getData().isEmpty()) {
            return;
        }
        mRadioGroup_content.removeAllViews();
        mScreenWidth = DensityUtil.getScreenWidth(getActivity());
        // A 1080 px screen gives tabs 154 px wide, each with the dimen left margin added.
        mItemWidth = mScreenWidth / 7;
        int count = mTopicLabelListBean.getData().size();
        mColumnHorizontalScrollView.setup(getActivity(),
                mRadioGroup_content, null);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources()
                    .getDimensionPixelOffset(AppResources.DimenRes.topic_tab_margin);
            params.gravity = Gravity.CENTER_VERTICAL;
            TextView tv = new TextView(getActivity());
            tv.setTextAppearance(getActivity(),
                    AppResources.StyleRes.top_category_scroll_view_item_text);

            tv.setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableRes.bg_topic_horizontal_text));
            tv.setGravity(Gravity.CENTER);
            // The id equals the tab's index in the row.
            tv.setId(i);
            TypedArray typedArray = getActivity().obtainStyledAttributes(null, AppResources.ResStyleable.EvvenixTheme);
            tv.setTextColor(typedArray.getColorStateList(AppResources.ResStyleable.EvvenixTheme_topic_horizontal_text_color));
            // The typed array is recycled right after the colour list is read.
            typedArray.recycle();
            tv.setText(mTopicLabelListBean.getData().get(i).getName());
            if (i == 0) {
                tv.setSelected(true);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tabs are matched by view identity: the tapped one is selected and the pager
                    // moves to its index, and all others are cleared.
                    for (int k = 0; k < mRadioGroup_content.getChildCount(); k++) {
                        TextView tempView = (TextView) mRadioGroup_content.getChildAt(k);
                        if (tempView != v) {
                            tempView.setSelected(false);
                        } else {
                            tempView.setSelected(true);
                            mViewPager.setCurrentItem(k);
                        }
                    }
                }
            });
            mRadioGroup_content.addView(tv, i, params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RecommendTabFragment");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecommendTabFragment");
        MobclickAgent.onPause(getActivity());
    }

    public boolean isFirst() {
        // Reads the pager, so the view must have been created; isEnd with no pages compares
        // against -1.
        return mViewPager.getCurrentItem() == 0;
    }

    public boolean isEnd() {
        return mViewPager.getCurrentItem() == fragments.size() - 1;
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            HashMap<String,String> params = new HashMap<String,String>();
            // The analytics event carries the selected page index.
            params.put("position", String.valueOf(position));
            MobclickAgent.onEvent(getActivity(),"recommend_tab",params);
            // currPage is stored before the tab is selected, so a later detail result reaches this
            // page.
            currPage = position;
            selectTab(position);
        }
    };

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        // The scroll target centres the tab on screen: left 600, width 154 and screen 1080 give
        // 600 + 77 − 540 = 137.
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            int scrollX = left + width / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
        // The click runs the tab's listener, which updates the selection and calls setCurrentItem
        // for the page already shown.
        mRadioGroup_content.getChildAt(tab_postion).performClick();

    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        if (mTopicLabelListBean == null) {
            return;
        }
        // Old pages are dropped so a reload builds one page per current label.
        fragments.clear();// 清空

        int count = mTopicLabelListBean.getData().size();

        for (int i = 0; i < count; i++) {
            Bundle data = new Bundle();
            // Keys "id" and "pos" are read back in RecommendFragment.onCreate.
            data.putString("id", mTopicLabelListBean.getData().get(i).getId());
            data.putInt("pos", i);
            RecommendFragment fragment = new RecommendFragment();
            fragment.setArguments(data);
            fragments.add(fragment);
        }

        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(
                getChildFragmentManager(), fragments);
        // The offscreen limit equals the page count, so every page stays alive and keeps its
        // loaded list while the user switches tabs.
        mViewPager.setOffscreenPageLimit(count);
        mViewPager.setAdapter(mAdapter);
        // This listener was already set in initView, so each label load sets it again.
        mViewPager.setOnPageChangeListener(pageListener);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart(int requestCode) {
        // The loading view is shown for any started request; only the label request reports here.
        mViewAnimator.setDisplayedChild(1);
    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        if (baseBean != null) {
            switch (requestCode) {
                case 100:
                    mTopicLabelListBean = (TopicLabelListBean) baseBean;
                    // Tabs are built before pages, then the content child is shown.
                    initTabColumn();
                    initFragment();
                    mViewAnimator.setDisplayedChild(0);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // Any error shows the retry view.
        mViewAnimator.setDisplayedChild(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 201:
                if (data != null) {
                    // "pos" is the row index gotoDetailPage sent, defaulting to 0. The cast holds
                    // because initFragment only adds RecommendFragment instances.
                    int position = data.getIntExtra("pos", 0);
                    if (fragments.size() > currPage) {
                        ((RecommendFragment) fragments.get(currPage))
                                .updateUpDownStatus(position);
                    }
                }
                break;
            default:
                break;
        }
    }

}
