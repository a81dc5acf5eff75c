/*
 * Turns a list of MessageBean items into list rows. getView inflates a row only when no recycled
 * view is given, keeps its child views in a MessageViewHolder stored as the row's tag, and then
 * calls bindMessage with the item at that position. bindMessage picks an icon by message type,
 * formats the creation time, and shows the unread badge only when the item asks for it and its
 * count parses to more than zero. Every branch sets each view's state, so nothing from a recycled
 * row's earlier message is left showing.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvenix.bean.MessageBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.AppResources.DrawableRes;
import com.evvenix.module.sns.AppResources.IdRes;
import com.evvenix.module.sns.AppResources.LayoutRes;
import com.evvenix.support.component.util.TimeFormatUtil;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;

import java.util.List;

public class MessageListAdapter extends BaseListAdapter<MessageBean> {

    public MessageListAdapter(Context context, List<MessageBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageViewHolder holder;
        if (convertView == null) {
            // With a null parent, the root element's layout_* attributes from the XML are not
            // applied to the row.
            convertView = mInflater.inflate(LayoutRes.message_listview_item, null);
            holder = new MessageViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(IdRes.msg_avatar);
            holder.title = (TextView) convertView.findViewById(IdRes.msg_title);
            holder.content = (TextView) convertView.findViewById(IdRes.msg_content);
            holder.updateTime = (TextView) convertView.findViewById(IdRes.msg_update_time);
            holder.countTip = (Button) convertView.findViewById(IdRes.msg_count_tip);
            convertView.setTag(holder);
        } else {
            // The tag holds a holder only for views this method inflated, so convertView must come
            // from this adapter.
            holder = (MessageViewHolder) convertView.getTag();
        }

        MessageBean item = getList().get(position);
        bindMessage(holder, item);
        return convertView;
    }

    private void bindMessage(MessageViewHolder holder, MessageBean item) {
        // Only the exact type "notification" gets the topic icon. Any other type, null included,
        // gets the system icon.
        if ("notification".equals(item.getType())) {
            holder.avatar.setImageResource(DrawableRes.message_topic_tip_icon);
        } else {
            holder.avatar.setImageResource(DrawableRes.message_sys_tip_icon);
        }
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        // An empty create_time clears the time text, so a recycled row drops the previous
        // message's time.
        if (!TextUtils.isEmpty(item.getCreate_time())) {
            holder.updateTime.setText(TimeFormatUtil.formatTime(item.getCreate_time()));
        } else {
            holder.updateTime.setText("");
        }
        if (item.isShowTip) {
            int count = 0;
            try {
                // If unread is null or not a number, parseInt throws and count stays 0, which
                // hides the badge. The badge shows the raw string, not the parsed number: "03"
                // parses to 3 and displays "03".
                count = Integer.parseInt(item.getUnread());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (count > 0) {
                holder.countTip.setVisibility(View.VISIBLE);
                holder.countTip.setText(item.getUnread());
            } else {
                holder.countTip.setVisibility(View.GONE);

            }
        } else {
            holder.countTip.setVisibility(View.GONE);
        }

    }

    @Override
    public int getCount() {
        return getList().size();
    }

    static class MessageViewHolder {
        CircleImageView avatar;
        TextView title;
        TextView content;
        TextView updateTime;
        Button countTip;
    }
}
