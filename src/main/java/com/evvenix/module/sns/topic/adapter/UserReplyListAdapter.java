/*
 * Lists a user's replies from a raw List whose elements must be
 * UserRelpyListBean.UserReplyItemBean, since getView casts each one. Rows are recycled, but the
 * child views are looked up through ViewFinder on every call instead of being kept in a holder.
 * Each row shows the author, the floor, the time, the parsed reply content, and either the topic
 * title or the parent content. Tapping the avatar or the name opens the author's page through the
 * account page router, passing user_id in a Bundle.
 */
package com.evvenix.module.sns.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.ViewFinder;
import com.evvenix.account.AccountManager;
import com.evvenix.module.sns.AppResources.IdRes;
import com.evvenix.module.sns.AppResources.LayoutRes;
import com.evvenix.module.sns.topic.bean.UserRelpyListBean;
import com.evvenix.support.component.util.TimeFormatUtil;
import com.evvenix.support.lib.text.ContentParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserReplyListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * The caller's list is held by reference and read directly, so the count and items follow any
     * later change the caller makes to it.
     */
    private final List mList;
    private Context mContext;

    public UserReplyListAdapter(Context context, List list) {

        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup group) {
        if (view == null) {
            view = mInflater.inflate(LayoutRes.user_reply_item, null);
        }

        UserRelpyListBean.UserReplyItemBean bean = (UserRelpyListBean.UserReplyItemBean) mList.get(i);
        TextView userNamw = (TextView) ViewFinder.find(view, IdRes.user_nickname);
        TextView floor = (TextView) ViewFinder.find(view, IdRes.user_floor);
        TextView created = (TextView) ViewFinder.find(view, IdRes.created);
        TextView content = (TextView) ViewFinder.find(view, IdRes.reply_content);
        TextView topicTitle = (TextView) ViewFinder.find(view, IdRes.topic_title);
        ImageView userHead = (ImageView) ViewFinder.find(view, IdRes.user_head);

        userNamw.setText(bean.getUser_name());
        // The floor string is placed between the two fixed characters, so floor "5" shows as 第5楼.
        floor.setText("第" + bean.getFloor() + "楼");
        try {
            // Any exception from formatting the time leaves the time text empty instead of failing
            // the row.
            created.setText(TimeFormatUtil.formatTime(bean.getCreate_time()));
        } catch (Exception e) {
            created.setText("");
        }

        content.setText(ContentParser.getInstance().parse(mContext, bean.getContent()));

        // 评论的母体
        if (bean.getParent_id().equals("0")) {
            // parent_id must be non-null, because equals is called on it. Only "0" selects the
            // topic title.
            topicTitle.setText(bean.getTopic_title());
        } else { // 回复的子体
            topicTitle.setText(ContentParser.getInstance().parse(mContext, bean.getTopic_content()));
        }

        ImageLoader.getInstance().displayImage(bean.getAvatar_url(), userHead, ImageDisplayOptions.avatarOptions);

        // A new listener is built on each bind so that it captures this row's bean rather than the
        // bean of the view's previous row.
        userHead.setOnClickListener(clickToUserHome(bean));
        userNamw.setOnClickListener(clickToUserHome(bean));

        return view;
    }

    private View.OnClickListener clickToUserHome(final UserRelpyListBean.UserReplyItemBean bean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("user_id", bean.getUser_id());
                // The cast needs the adapter to have been built with an Activity context. The
                // router receives the constant 1 together with the user_id bundle.
                AccountManager.getInstance().getPageRouter().openPage((Activity) mContext, 1, args);
            }
        };
    }
}
