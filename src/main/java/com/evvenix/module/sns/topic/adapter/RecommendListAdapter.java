/*
 * Lists recommended topics, each with an optional cover, a sticky marker, title, excerpt, time and
 * like and comment counts. It can show a single empty-state view instead when there is nothing to
 * list. For each loaded batch of topics, the ids are looked up through TopicStatusHelper and the
 * results are merged into mStatusMap, which bindDataToView reads to pick the title color.
 * setDataList replaces the rows, addDataList appends to them, and addTopicStatus marks one topic
 * both in storage via TopicStatusHelper and in the map. getCount and getView together decide when
 * the empty view replaces the rows.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.module.sns.AppResources;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.status.TopicStatusHelper;
import com.evvenix.support.component.util.TimeFormatUtil;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;
import com.evvenix.ui.DefaultImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendListAdapter extends BaseListAdapter<TopicBean> {
    /**
     * When this is true and the list is empty, getCount reports one row so that getView can show
     * the empty view.
     */
    private boolean mIsShowEmptyView = false;
    /**
     * Maps topic id to status from TopicStatusHelper. Only the presence of a key is read when
     * coloring titles, so an id mapped to false is colored the same as one mapped to true.
     */
    private HashMap<String, Boolean> mStatusMap = new HashMap<String, Boolean>();
    
    public RecommendListAdapter(Context context) {
        super(context, new ArrayList<TopicBean>());
    }

    /**
     * A null list is ignored. Otherwise the caller's list becomes the backing list and its ids are
     * looked up before the redraw.
     */
    public void setDataList(List<TopicBean> bean) {
        if (bean != null) {
            this.bean = bean;
            this.fetchStatusMap(bean);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Appends to the current backing list and looks up statuses for the new items only. putAll
     * merges them into the map, so statuses from earlier batches stay.
     */
    public void addDataList(List<TopicBean> list) {
        if (list != null) {
            this.bean.addAll(list);
            this.fetchStatusMap(list);
            this.notifyDataSetChanged();
        }
    }
    
    /**
     * Collects every id in the batch, in list order and including duplicates, and sends them to
     * TopicStatusHelper in one call.
     */
    private void fetchStatusMap(List<TopicBean> list) {
        List<String> ids = new ArrayList<String>();
        for (TopicBean bean : list) {
            ids.add(bean.getId());
        }
        mStatusMap.putAll(TopicStatusHelper.getTopicStatusMap(mContext, ids));
    }
    
    /**
     * Records the topic through TopicStatusHelper and in the local map, so rows bound afterwards
     * get the marked title color without a reload. Rows already on screen change only when they
     * are redrawn.
     */
    public void addTopicStatus(String tid) {
        TopicStatusHelper.addTopicStatus(mContext, tid);
        mStatusMap.put(tid, true);
    }

    public void setIsShowEmptyView(boolean isShow) {
        mIsShowEmptyView = isShow;
    }

    /**
     * An emptyIcon of -1 means no image is set, and the image view keeps whatever visibility the
     * layout gives it.
     */
    protected View getEmptyView(int emptyIcon, String content) {
        View emptyView = mInflater.inflate(AppResources.LayoutRes.global_empty_view, null);
        TypedArray theme_color = mContext.obtainStyledAttributes(null, AppResources.ResStyleable.EvvenixTheme);
        emptyView.setBackgroundColor(theme_color.getColor(AppResources.ResStyleable.EvvenixTheme_b_3, AppResources.ResColor.b_3));
        emptyView.setClickable(false);
        // The TypedArray is recycled once the color has been read, as the styled-attributes API
        // expects.
        theme_color.recycle();
        TextView textView = (TextView) emptyView.findViewById(AppResources.IdRes.empty_text);
        textView.setText(content);
        if (emptyIcon != -1) {
            emptyView.findViewById(AppResources.IdRes.empty_image).setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(AppResources.IdRes.empty_image)).setImageResource(emptyIcon);
        }
        return emptyView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // This is reached only when getCount returned 1 for an empty list, so position 0 gets a
        // newly built empty view each time.
        if (getList().size() == 0) {
            convertView = this.getEmptyView(AppResources.DrawableRes.empty_icon__4, mContext.getString(AppResources.StringRes.topic_empty));
        } else {
            // The empty view carries no tag, so a recycled empty view is not mistaken for a topic
            // row and a new row is inflated instead.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(AppResources.LayoutRes.recommend_listview_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.coverView = (ImageView) convertView.findViewById(AppResources.IdRes.cover);
                viewHolder.videoFlagView = (ImageView) convertView.findViewById(AppResources.IdRes.videoFlag);
                viewHolder.statusView = (TextView) convertView.findViewById(AppResources.IdRes.status);
                viewHolder.titleView = (TextView) convertView.findViewById(AppResources.IdRes.title);
                viewHolder.contentView = (TextView) convertView.findViewById(AppResources.IdRes.content);
                viewHolder.timeView = (TextView) convertView.findViewById(AppResources.IdRes.time);
                viewHolder.commentCountView = (TextView) convertView.findViewById(AppResources.IdRes.comment_count);
                viewHolder.upCountView = (TextView) convertView.findViewById(AppResources.IdRes.up_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            bindDataToView(viewHolder, getList().get(position));
        }
        return convertView;
    }

    private void bindDataToView(ViewHolder viewHolder, TopicBean bean) {
        // A missing or empty cover also hides the video flag. The flag shows only when there is a
        // cover and at least one video.
        if (TextUtils.isEmpty(bean.getRecommendCover())) {
            viewHolder.coverView.setVisibility(View.GONE);
            viewHolder.videoFlagView.setVisibility(View.GONE);
        } else {
            if (bean.getVideos() == null || bean.getVideos().isEmpty()) {
                viewHolder.videoFlagView.setVisibility(View.GONE);
            } else {
                viewHolder.videoFlagView.setVisibility(View.VISIBLE);
            }

            viewHolder.coverView.setVisibility(View.VISIBLE);
            // Clears the recycled row's old cover before the async load, so the old image is not
            // shown while the new one arrives.
            viewHolder.coverView.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(bean.getRecommendCover(), viewHolder.coverView, ImageDisplayOptions.coverOptions(mContext), new DefaultImageLoadingListener());
        }
        // Any sticky type other than "0", including null, shows the status marker.
        if (!"0".equals(bean.getSticky_type())) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusView.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(bean.getTitle());
        viewHolder.contentView.setText(bean.getContent());
        viewHolder.timeView.setText(TimeFormatUtil.formatTime(bean.getRecommend_time()));
        
        // topics already in the status map get a different title color
        TypedArray theme_color = mContext.obtainStyledAttributes(null, AppResources.ResStyleable.EvvenixTheme);
        if (mStatusMap.containsKey(bean.getId())) {
            int color = theme_color.getColor(AppResources.ResStyleable.EvvenixTheme_t_1, AppResources.ResColor.t_1);
            viewHolder.titleView.setTextColor(color);
        } else {
            int color = theme_color.getColor(AppResources.ResStyleable.EvvenixTheme_t_3, AppResources.ResColor.t_3);
            viewHolder.titleView.setTextColor(color);
        }
        // The TypedArray is released after either color branch.
        theme_color.recycle();
        
        // Counts arrive as strings. A null or non-numeric value throws, gets logged, and leaves
        // the count at 0, which hides its label. For example, a good count of "12" shows "赞 12",
        // while "abc" hides the like label.
        int goodCount = 0, commentCount = 0;
        // Each count has its own try, so a bad good count leaves the comment count as it is.
        try {
            goodCount = Integer.valueOf(bean.getGood_count());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            commentCount = Integer.valueOf(bean.getComment_count());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (goodCount > 0) {
            viewHolder.upCountView.setVisibility(View.VISIBLE);
            viewHolder.upCountView.setText("赞 " + bean.getGood_count());
        } else {
            viewHolder.upCountView.setVisibility(View.GONE);
        }
        if (commentCount > 0) {
            viewHolder.commentCountView.setVisibility(View.VISIBLE);
            viewHolder.commentCountView.setText("评论 " + bean.getComment_count());
        } else {
            viewHolder.commentCountView.setVisibility(View.GONE);
        }
    }

    static class ViewHolder {
        ImageView coverView;
        ImageView videoFlagView;
        TextView statusView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView commentCountView;
        TextView upCountView;
    }

    /**
     * Returns 1 for an empty list only when the empty view is enabled. Otherwise an empty list
     * gives no rows.
     */
    @Override
    public int getCount() {
        int count = getList().size();
        return count == 0 && mIsShowEmptyView ? 1 : count;
    }
}
