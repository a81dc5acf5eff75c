/*
 * Shows topic reply notices as list rows. Each row has the sender's avatar, name and time, the
 * reply text and, when present, the text it answers. getView inflates or recycles a row through a
 * ViewHolder and passes the TopicTip at that position to bindDataToView. Taps go to the
 * TopicClickListener by row position: the avatar, name and time all report a user tap, and the
 * rest of the row reports a topic tap. setDataList swaps in new data and redraws.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.AppResources;
import com.evvenix.module.sns.topic.bean.TopicTip;
import com.evvenix.module.sns.topic.listener.TopicClickListener;
import com.evvenix.support.component.util.TimeFormatUtil;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;
import com.evvenix.support.lib.text.ContentParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageTopicTipListAdapter extends BaseListAdapter<TopicTip> {

    /**
     * Receives row positions, not beans, so the listener must look the item up in the same list
     * this adapter shows.
     */
    private TopicClickListener mItopicTpicClickListener;

    public MessageTopicTipListAdapter(Context context, TopicClickListener listener) {
        super(context, new ArrayList<TopicTip>());
        this.mItopicTpicClickListener = listener;
    }

    /**
     * Null is ignored and the current rows stay. Otherwise the caller's list is kept by reference
     * and the list redraws.
     */
    public void setDataList(List<TopicTip> bean) {
        if (bean != null) {
            this.bean = bean;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(AppResources.LayoutRes.message_topic_tip_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (CircleImageView) convertView.findViewById(AppResources.IdRes.user_avatar);
            viewHolder.userNameView = (TextView) convertView.findViewById(AppResources.IdRes.user_name);
            viewHolder.timeView = (TextView) convertView.findViewById(AppResources.IdRes.update_time);
            viewHolder.replyContentView = (TextView) convertView.findViewById(AppResources.IdRes.topic_replay_content);
            viewHolder.topicContentView = (TextView) convertView.findViewById(AppResources.IdRes.topic_content);
            viewHolder.rootView = (LinearLayout) convertView.findViewById(AppResources.IdRes.root_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TopicTip bean = getList().get(position);
        bindDataToView(viewHolder, bean, position);
        return convertView;
    }

    private void bindDataToView(ViewHolder viewHolder, final TopicTip bean, final int position) {
        // ImageLoader fetches the avatar URL asynchronously using the shared avatar options.
        ImageLoader.getInstance().displayImage(bean.getFrom_user_avatar(), viewHolder.avatarView, ImageDisplayOptions.avatarOptions);
        viewHolder.userNameView.setText(bean.getFrom_username());
        viewHolder.timeView.setText(TimeFormatUtil.formatTime(bean.getCreate_time()));
        // The reply text is run through ContentParser, so it is shown as a SpannableString rather
        // than plain text.
        SpannableString fromContent = ContentParser.getInstance().parse(this.mContext, bean.getFrom_content());
        viewHolder.replyContentView.setText(fromContent);

        // Empty or null quoted text hides the second text view, so a recycled row never keeps an
        // earlier row's quote.
        if (!TextUtils.isEmpty(bean.getTo_content())) {
            viewHolder.topicContentView.setVisibility(View.VISIBLE);
            SpannableString toContent = ContentParser.getInstance().parse(this.mContext, bean.getTo_content());
            viewHolder.topicContentView.setText(toContent);
        } else {
            viewHolder.topicContentView.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so that a recycled row reports its current
        // position, not the one it was first built for.
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mItopicTpicClickListener.onUserAvatarClick(position);
            }
        });
        viewHolder.userNameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mItopicTpicClickListener.onUserAvatarClick(position);
            }
        });
        viewHolder.timeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mItopicTpicClickListener.onUserAvatarClick(position);
            }
        });
        // rootView handles taps outside the three user views, which have their own listeners.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mItopicTpicClickListener.onTopicItemClick(position);
            }
        });
    }

    /**
     * Holds the six views looked up once per inflated row.
     */
    static class ViewHolder {
        CircleImageView avatarView;
        TextView userNameView;
        TextView timeView;
        TextView replyContentView;
        TextView topicContentView;
        LinearLayout rootView;
    }

    @Override
    public int getCount() {
        return getList().size();
    }
}
