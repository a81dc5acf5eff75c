/*
 * Renders assistant messages in a list, one row per MessageBean, in one of two forms chosen by the
 * message type. The first form is a text body with an optional tappable link. The second is a
 * stack of image entries built from the message's data list. getView recycles rows through a
 * ViewHolder and hands each message to bindDataToView, which sets the time, switches the text and
 * image sections on or off and attaches click handlers. Every tap, on the link or on an image
 * entry, goes to the ItemClickListener given at construction as the link's type and data.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.bean.MessageBean;
import com.evvenix.bean.MessageDataBean;
import com.evvenix.module.sns.AppResources;
import com.evvenix.module.sns.topic.listener.ItemClickListener;
import com.evvenix.support.component.util.TimeFormatUtil;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageAssistantListAdapter extends BaseListAdapter<MessageBean> {

    /**
     * These values are compared with getType(). A type that matches neither skips both the text
     * branch and the image branch.
     */
    private final String TYPE_LINK = "textlink";
    private final String TYPE_IMAGE = "image";
    /**
     * Receives every tap this adapter handles, as a link type and link data pair. It is set once
     * in the constructor.
     */
    private ItemClickListener messageItemClickListener;

    public MessageAssistantListAdapter(Context context, ItemClickListener listener) {
        super(context, new ArrayList<MessageBean>());
        this.messageItemClickListener = listener;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the given list itself is stored,
     * not a copy, so later changes by the caller show up on the next redraw.
     */
    public void setDataList(List<MessageBean> bean) {
        if (bean != null) {
            this.bean = bean;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(AppResources.LayoutRes.message_assistant_item, null);
            viewHolder = new ViewHolder();
            viewHolder.timeView = (TextView) convertView.findViewById(AppResources.IdRes.msg_time);
            viewHolder.textLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes.msg_text_layout);
            viewHolder.imageTextLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes.msg_image_text_layout);
            viewHolder.contentView = (TextView) convertView.findViewById(AppResources.IdRes.msg_content);
            viewHolder.linkView = (TextView) convertView.findViewById(AppResources.IdRes.msg_link);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still holds the entry views added for its previous message. Clearing them
        // first stops image entries from piling up across bindings.
        viewHolder.imageTextLayout.removeAllViews();

        bindDataToView(viewHolder, getList().get(position));
        return convertView;

    }

    private void bindDataToView(ViewHolder viewHolder, final MessageBean message) {
        viewHolder.timeView.setText(TimeFormatUtil.formatTime(message.getCreate_time()));
        // This sets the link's visibility for every type: it is shown whenever the link has text,
        // even empty text. The link branch below replaces this with a stricter check.
        if (message.getLink() != null && message.getLink().getText() != null) {
            viewHolder.linkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.linkView.setVisibility(View.GONE);
        }
        // The text section starts hidden and only the link branch turns it back on.
        viewHolder.textLayout.setVisibility(View.GONE);
        if (TYPE_LINK.equals(message.getType())) {
            viewHolder.contentView.setText(message.getText().trim());
            // Missing or empty link text hides the link. The click listener is only attached when
            // there is text to show.
            if (message.getLink() == null || TextUtils.isEmpty(message.getLink().getText())) {
                viewHolder.linkView.setVisibility(View.GONE);
            } else {
                viewHolder.linkView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        messageItemClickListener.onItemClick(message.getLink().getType(), message.getLink().getData());
                    }
                });
                viewHolder.linkView.setText(message.getLink().getText().trim());
                viewHolder.linkView.setVisibility(View.VISIBLE);
            }
            viewHolder.textLayout.setVisibility(View.VISIBLE);
            viewHolder.imageTextLayout.setVisibility(View.GONE);

        } else if (TYPE_IMAGE.equals(message.getType())) {
            viewHolder.textLayout.setVisibility(View.GONE);
            viewHolder.imageTextLayout.setVisibility(View.VISIBLE);
            // A fresh entry view is inflated for each data item, so no entry view is reused. With
            // three items, index 0 becomes the header and indices 1 and 2 become plain rows.
            for (int i = 0; i < message.getData().size(); i++) {
                View dataItemView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.message_assistant_data_item, null);
                TextView titleView = (TextView) dataItemView.findViewById(AppResources.IdRes.msg_title);
                ImageView iconView = (ImageView) dataItemView.findViewById(AppResources.IdRes.msg_icon);
                TextView dataTitleView = (TextView) dataItemView.findViewById(AppResources.IdRes.msg_data_title);
                ImageView dataIconView = (ImageView) dataItemView.findViewById(AppResources.IdRes.msg_data_icon);
                LinearLayout headerLayout = (LinearLayout) dataItemView.findViewById(AppResources.IdRes.msg_data_header);
                RelativeLayout dataItemLayout = (RelativeLayout) dataItemView.findViewById(AppResources.IdRes.msg_data_item);

                // the first entry is shown as a header, the rest as plain items
                if (i == 0) {
                    headerLayout.setVisibility(View.VISIBLE);
                    dataItemLayout.setVisibility(View.GONE);
                    dataTitleView.setText(message.getData().get(i).getTitle());
                    // The icon stays blank until ImageLoader finishes loading the image URL with
                    // the shared message options.
                    dataIconView.setImageBitmap(null);
                    ImageLoader.getInstance().displayImage(message.getData().get(i).getImage(), dataIconView, ImageDisplayOptions.messageImage);
                } else {
                    headerLayout.setVisibility(View.GONE);
                    dataItemLayout.setVisibility(View.VISIBLE);
                    titleView.setText(message.getData().get(i).getTitle());
                    iconView.setImageBitmap(null);
                    ImageLoader.getInstance().displayImage(message.getData().get(i).getImage(), iconView, ImageDisplayOptions.messageImage);
                }
                // The anonymous listener needs a final copy of the loop index. It reads the item's
                // link when tapped, not when bound.
                final int dataIndex = i;
                dataItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageItemClickListener.onItemClick(message.getData().get(dataIndex).getLink().getType(), message
                                .getData().get(dataIndex).getLink().getData());
                    }
                });
                viewHolder.imageTextLayout.addView(dataItemView);
            }

        }
    }

    /**
     * Caches the views found at inflation, so rebinding a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView timeView;
        LinearLayout textLayout;
        LinearLayout imageTextLayout;
        TextView titleView;
        TextView contentView;
        TextView linkView;
    }

    /**
     * One row per message in the current list, with no extra rows.
     */
    @Override
    public int getCount() {
        return getList().size();
    }
}
