/*
 * Shows replies to a comment, and replies to those replies, one CommentBean per row, with a
 * placeholder row standing in when there are none. setDataList always leaves at least one item in
 * the backing list by adding a bean flagged as an empty view, and getView hides the whole row for
 * that bean. Real rows get their text from CommentTextFormatter and then ContentParser, with link
 * movement turned on so spans inside the text can be tapped. Delete taps and long presses go to
 * the CommentItemClickListener with the row position. The delete button shows for admins, and
 * otherwise for a logged-in user whose nickname matches the comment's author.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.account.AccountManager;
import com.evvenix.module.sns.AppResources;
import com.evvenix.module.sns.topic.CommentTextFormatter;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.listener.CommentItemClickListener;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;
import com.evvenix.support.lib.text.ContentParser;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Descreption:回复和回复的回复列表 <br/>
 *
 * @ClassName:SecondCommentsListAdapter
 */
public class SecondCommentsListAdapter extends BaseListAdapter<CommentBean> {
    /**
     * Receives delete taps and long presses by position. It is also passed into
     * CommentTextFormatter for the spans it builds.
     */
    private CommentItemClickListener mIitemClickListener;

    public SecondCommentsListAdapter(Context context, CommentItemClickListener listener) {
        super(context, new ArrayList<CommentBean>());
        this.mIitemClickListener = listener;
    }

    /**
     * A non-empty list is kept by reference. An empty one gets the placeholder added to the
     * caller's own list, and null is replaced by a new list holding only the placeholder. Either
     * way the list never ends up with zero items.
     */
    public void setDataList(List<CommentBean> bean) {
        if (bean != null) {
            this.bean = bean;
            if (this.bean.isEmpty()) {
                addFadeItem();
            }
        } else {
            this.bean = new ArrayList<CommentBean>();
            addFadeItem();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends to whichever list is current, so calling it on a non-empty list adds a hidden row at
     * the end.
     */
    public void addFadeItem() {
        CommentBean commentBean = new CommentBean();
        commentBean.setEmptyView(true);
        this.bean.add(commentBean);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(AppResources.LayoutRes.comment_detail_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.contentView = (TextView) convertView.findViewById(AppResources.IdRes.comment_conent);
            viewHolder.deleteButton = (ImageButton) convertView.findViewById(AppResources.IdRes.comment_del);
            viewHolder.moreCommentsView = (TextView) convertView.findViewById(AppResources.IdRes.more_comments_text);
            viewHolder.moreCommentsLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.more_comments_layout);
            viewHolder.rootView = (LinearLayout) convertView.findViewById(AppResources.IdRes.root_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CommentBean bean = getList().get(position);
        // For the placeholder bean, rootView is hidden and binding is skipped, so the row shows no
        // content.
        if (bean.isEmptyView()) {
            viewHolder.rootView.setVisibility(View.GONE);
        } else {
            viewHolder.rootView.setVisibility(View.VISIBLE);
            bindDataToView(position, viewHolder, bean);
        }
        return convertView;
    }

    private void bindDataToView(int position, ViewHolder viewHolder, CommentBean bean) {
        SpannableString secondComment = buildSecondCommet(bean, position);
        SpannableString parsedText = ContentParser.getInstance().parse(mContext, secondComment);
        viewHolder.contentView.setText(parsedText);
        // LinkMovementMethod lets clickable spans built into the text respond to taps.
        viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        setListener(viewHolder, position);
        if (position == getCount()) {
            viewHolder.moreCommentsLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.moreCommentsLayout.setVisibility(View.GONE);
        }

        // An admin session sees delete on every comment. A logged-in user sees it only on comments
        // whose user_name equals their nickname. Everyone else never sees it.
        if (AccountManager.getInstance().getSession().isAdmin()) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        } else if (AccountManager.getInstance().getSession().isLoggedIn()) {
            if (AccountManager.getInstance().getSession().hasUserInfo()
                    && AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(bean.getUser_name())) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
            }
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners are reset on each bind, so a recycled row reports its current position.
     */
    private void setListener(ViewHolder viewHolder, final int position) {
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIitemClickListener.onCommentDelClick(position);
            }
        });
        viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mIitemClickListener.onCommentItemLongClick(position);
                // Returning false marks the long press as not consumed.
                return false;
            }
        });

    }

    /**
     * Passes the position, a fixed 0 and the listener straight to CommentTextFormatter.
     * ContentParser then processes the result.
     */
    private SpannableString buildSecondCommet(CommentBean bean, int position) {

        return CommentTextFormatter.buildCommentText(this.mContext, bean, position, 0, mIitemClickListener);
    }

    /**
     * Caches the row's views found at inflation for reuse when the row is recycled.
     */
    static class ViewHolder {
        TextView contentView;
        TextView moreCommentsView;
        ImageButton deleteButton;
        RelativeLayout moreCommentsLayout;
        LinearLayout rootView;
    }

    @Override
    public int getCount() {
        return getList().size();
    }
}
