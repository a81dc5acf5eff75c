/*
 * Shows search results and highlights the first case-insensitive match of the search key in each
 * title. setDataList stores the key along with the list, and bindDataToView reads it on every
 * bind. A row is laid out with a holder kept in the view's tag, and each row shows the author, the
 * formatted reply time, the title and two counts.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.module.sns.AppResources.IdRes;
import com.evvenix.module.sns.AppResources.LayoutRes;
import com.evvenix.module.sns.AppResources.ResColor;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.support.component.util.StringUtils;
import com.evvenix.support.component.util.TimeFormatUtil;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicSearchListAdapter extends BaseListAdapter<TopicBean> {
    private String mSearchKey;
    /**
     * This field is set from the constructor argument, and bindDataToView reads its resources from
     * it.
     */
    private Context mContext;

    public TopicSearchListAdapter(Context context) {
        super(context, new ArrayList<TopicBean>());
        mContext = context;
    }

    public void setDataList(List<TopicBean> dataList, String searchKey) {
        if (dataList != null) {
            // The key and the list are replaced together only when the list is non-null. A null
            // list leaves both as they were.
            mSearchKey = searchKey;
            bean = dataList;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TopicSearchViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(LayoutRes.topic_search_listview_item, null);
            holder = new TopicSearchViewHolder();
            holder.userName = (TextView) convertView.findViewById(IdRes.user_name);
            holder.updateTime = (TextView) convertView.findViewById(IdRes.update_time);
            holder.title = (TextView) convertView.findViewById(IdRes.title);
            holder.upCount = (TextView) convertView.findViewById(IdRes.topic_up_count);
            holder.commentCount = (TextView) convertView.findViewById(IdRes.topic_comment_count);
            convertView.setTag(holder);
        } else {
            holder = (TopicSearchViewHolder) convertView.getTag();
        }

        final TopicBean item = getList().get(position);
        bindDataToView(holder, item);

        return convertView;
    }

    private void bindDataToView(TopicSearchViewHolder holder, TopicBean item) {
        holder.userName.setText(item.getUser_name());
        holder.updateTime.setText(TimeFormatUtil.formatTime(item.getReply_time()));
        String itemTitle = item.getTitle();
        // An empty title is set as it is, so a recycled row drops its previous title. mSearchKey
        // must be non-null here.
        if (!StringUtils.isEmpty(itemTitle)) {
            // The search is done on lowercased copies, so the match position is an index into the
            // original title. For the title "Hello World" and the key "wor", start is 6 and the
            // span covers "Wor". An empty key gives start 0 and a zero-length span.
            int start = itemTitle.toLowerCase().indexOf(mSearchKey.toLowerCase());
            if (start >= 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(itemTitle);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(
                        ResColor.tv_selected));
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match from taking
                // the highlight color.
                builder.setSpan(colorSpan, start, start + mSearchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(builder);
            } else {
                holder.title.setText(item.getTitle());
            }
        } else {
            holder.title.setText(itemTitle);
        }
        // The counts are shown as raw strings, with no parsing and no placeholder word.
        holder.upCount.setText(item.getGood_count());
        holder.commentCount.setText(item.getComment_count());

    }

    @Override
    public int getCount() {
        return getList().size();
    }

    static class TopicSearchViewHolder {
        TextView userName;
        TextView updateTime;
        TextView title;
        TextView upCount;
        TextView commentCount;
    }
}
