/*
 * Binds album entries into rows that show a type icon, title, author, formatted publish time, like
 * count and comment count. A tap on the row's root view is forwarded to an AlbumItemClickListener
 * with the row position. Row views are cached in a ViewHolder stored as the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.evvenix.viewtemplet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.res.R;
import com.evvenix.support.component.util.TimeFormatUtil;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;
import com.evvenix.viewtemplet.listener.AlbumItemClickListener;
import com.evvenix.viewtemplet.bean.AListViewThreeBean.AListViewThreeItemBean;

import java.util.List;

public class AListViewThreeAdapter extends BaseListAdapter<AListViewThreeItemBean> {
    /**
     * Called on every row tap without a null check, so it must be non-null before any row is
     * tapped.
     */
    private AlbumItemClickListener listener;

    public AListViewThreeAdapter(Context context, List<AListViewThreeItemBean> arrayList,
            AlbumItemClickListener listener) {
        super(context, arrayList);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count comes from the list held by BaseListAdapter, so rows follow that list's
        // current size.
        return getList().size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hero_album_detail_item, null);
            holder = new ViewHolder();
            holder.typeIconView = (ImageView) convertView.findViewById(R.id.album_type);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.createTimeView = (TextView) convertView.findViewById(R.id.create_time);
            holder.upCountView = (TextView) convertView.findViewById(R.id.topic_up_count);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.topic_comment_count);
            holder.rootView = convertView.findViewById(R.id.root_view);
            // The tag carries the holder to later binds that reuse this view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AListViewThreeItemBean bean = getList().get(position);
        // A null title leaves the row's title empty.
        if (bean.getTitle() != null) {
            holder.titleView.setText(bean.getTitle());
        } else {
            holder.titleView.setText("");
        }
        // A recycled row may have hidden the icon, so visibility is restored before the icon is
        // chosen.
        holder.typeIconView.setVisibility(View.VISIBLE);
        // Video takes precedence over images: has_video "1" shows the video icon whatever the
        // image count, has_video "0" with image_count "4" shows the image icon, and both "0" hide
        // the icon; both fields are compared as strings and must be non-null.
        if (!bean.getHas_video().equals("0")) {
            holder.typeIconView.setImageResource(R.drawable.game_album_video_icon);
        } else if (!bean.getImage_count().equals("0")) {
            holder.typeIconView.setImageResource(R.drawable.game_album_image_icon);
        } else {
            holder.typeIconView.setVisibility(View.GONE);
        }
        holder.userNameView.setText(bean.getUser_name());
        holder.createTimeView.setText(TimeFormatUtil.formatTime(bean.getPublish_time()));
        holder.upCountView.setText(bean.getGood_count());
        holder.commentCountView.setText(bean.getComment_count());
        // A new listener on each bind replaces the one from the recycled row, so a tap reports
        // this row's position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView typeIconView;// 照片类型
        TextView titleView;// 照片标题
        TextView userNameView;// 用户名
        /**
         * Shows the publish time as formatted by TimeFormatUtil.
         */
        TextView createTimeView;
        TextView upCountView;// 喜欢数量
        TextView commentCountView;// 评论数量
        View rootView;// 全局点击
    }
}
