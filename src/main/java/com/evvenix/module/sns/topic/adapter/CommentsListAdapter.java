/*
 * Binds a topic's comment list to rows in an Android list view, where each row shows one comment
 * with its avatar, name, time, floor number, HTML body, up and reply counts, and up to four inline
 * replies. A caller supplies the list through setDataList and receives every user action through
 * the CommentActionListener given to the constructor. For each row, getView reuses or inflates the
 * view and caches its children in a ViewHolder. It then runs bindDataToView, which ends by calling
 * initSecondComentView for the replies, and then setListener for the comment's own controls.
 * Placeholder beans flagged as empty views keep the list non-empty but render as a collapsed row.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.account.AccountManager;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.CommentTextFormatter;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.HtmlBeanGroup;
import com.evvenix.module.sns.topic.listener.CommentActionListener;
import com.evvenix.module.sns.topic.utils.HtmlUtils;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.TimeFormatUtil;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Node;
import com.evvenix.support.lib.text.ContentParser;
import com.evvenix.ui.DefaultImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows and callbacks are keyed by adapter position, so the caller's listener must look the comment
 * up in the same list this adapter renders.
 */
public class CommentsListAdapter extends com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter<CommentBean> {

    /**
     * Receives every click, long press, delete and up action with the row position and, for
     * replies, the reply index; it is never null-checked, so the constructor argument must not be
     * null.
     */
    private CommentActionListener  mIitemClickListener;

    /**
     * Starts with an empty list, so the adapter shows nothing until setDataList or addFadeItem
     * adds entries.
     */
    public CommentsListAdapter(Context context, CommentActionListener iitemClickListener) {
        super(context, new ArrayList<CommentBean>());
        mIitemClickListener = iitemClickListener;
    }

    /**
     * A null argument is ignored and the current list stays in place. The caller's list object
     * itself becomes the backing list, so later changes to it, including the placeholder added
     * here, appear in the adapter.
     */
    public void setDataList(List<CommentBean> data) {
        if(data != null){
            this.bean = data;
            // An empty result still yields one row: a placeholder bean whose row getView
            // collapses, giving the list a single hidden entry rather than zero.
            if (bean.isEmpty()) {
                CommentBean tmp = new CommentBean();
                tmp.setEmptyView(true);
                bean.add(tmp);
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Appends a collapsed placeholder row without calling notifyDataSetChanged, so the extra row
     * appears only once the adapter is next notified.
     */
    public void addFadeItem(){
        CommentBean tmp = new CommentBean();
        tmp.setEmptyView(true);
        bean.add(tmp);
    }

    /**
     * Counts every entry in getList(), placeholders included, so an empty server result still
     * reports one row.
     */
    @Override
    public int getCount() {
        return getList().size();
    }

    /**
     * Rows are recycled, so every branch below must set each view it touches. A reused view
     * otherwise keeps the text, visibility or listeners of the comment it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the findViewById lookups run only for a new row; the ViewHolder stored as
        // the tag lets recycled rows skip both.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.topic_detail_comment_item, null);
            holder = new ViewHolder();
            holder.userAvatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
            holder.isFirstFloor = (TextView) convertView.findViewById(R.id.is_first_floor);
            holder.imageFrameLayout = (FrameLayout) convertView.findViewById(R.id.image_framelayout);
            holder.topicDel = (ImageButton) convertView.findViewById(R.id.topic_del);
            holder.topicUpCount = (TextView) convertView.findViewById(R.id.topic_up_count);
            holder.topicCommentCount = (TextView) convertView.findViewById(R.id.topic_comment_count);
            holder.userNameLayout = (LinearLayout) convertView.findViewById(R.id.user_name_layout);
            holder.moreImageLayoutContainer = (LinearLayout) convertView.findViewById(R.id.more_image_layout_container);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.root_view);
            holder.floor = (TextView) convertView.findViewById(R.id.floor);
            holder.header = (RelativeLayout) convertView.findViewById(R.id.header);

            holder.secondComments = (LinearLayout) convertView.findViewById(R.id.second_comments);
            holder.secondCommentLayoutOne = (RelativeLayout) convertView.findViewById(R.id.second_comment_layout_one);
            holder.secondCommentLayoutTwo = (RelativeLayout) convertView.findViewById(R.id.second_comment_layout_two);
            holder.secondCommentLayoutThree = (RelativeLayout) convertView.findViewById(R.id.second_comment_layout_three);
            holder.secondCommentLayoutFour = (RelativeLayout) convertView.findViewById(R.id.second_comment_layout_four);
            holder.moreCommentsLayout = (RelativeLayout) convertView.findViewById(R.id.more_comments_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Placeholder rows skip binding and listener setup entirely, so a recycled view that lands
        // on a placeholder keeps its old listeners but is hidden.
        final CommentBean item = getList().get(position);

        if (item.isEmptyView()) {
            holder.itemLayout.setVisibility(View.GONE);
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
            // rootView is set visible on each real bind, so any hiding of it elsewhere is undone
            // when the row is bound again.
            holder.rootView.setVisibility(View.VISIBLE);
            bindDataToView(holder, item, position);
            setListener(holder, item, position);
        }

        return convertView;
    }

    /**
     * Listeners are rebuilt on every bind, each capturing the current position. A recycled row
     * therefore reports the comment it now shows, not the one it first held.
     */
    private void setListener(final ViewHolder holder, final CommentBean item, final int position) {
        holder.topicUpCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection, the up action only shows the unavailable notice
                // and never reaches the listener.
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    NetworkUtil.showNetworkUnavailable(mContext);
                }else {
                // The inherited animation plays only when the comment is not yet upped ("0"). The
                // listener is called in both cases, so it decides what a repeat tap means.
                if ("0".equals(item.getIs_up())) {
                    holder.topicUpCount.startAnimation(animation);
                }
                mIitemClickListener.onCommentUpClick(position);
                }
            }
        });

        holder.topicCommentCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIitemClickListener.onCommentItemClick(position);
            }
        });

        holder.userAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIitemClickListener.onUserAvatarClick(position);
            }
        });

        // Tapping the name area reports the same avatar callback as the avatar, so both lead to
        // the same user action.
        holder.userNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIitemClickListener.onUserAvatarClick(position);
            }
        });

        holder.topicDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIitemClickListener.onCommentDelClick(position);
            }
        });

        // The header tap opens the comment just as the reply-count button does, with the same
        // onCommentItemClick callback.
        holder.header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIitemClickListener.onCommentItemClick(position);
            }
        });

        holder.header.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mIitemClickListener.onCommentItemLongClick(position);
                // Returning false leaves the long press unconsumed, so Android may still deliver
                // the header's click when the finger lifts.
                return false;
            }
        });
    }

    /**
     * Fills one row from a comment bean. The order matters at the end: clearSecondsComments hides
     * every reply slot first, so that initSecondComentView only has to reveal the slots this
     * comment needs.
     */
    private void bindDataToView(ViewHolder holder, final CommentBean item, final int position) {

        // Universal Image Loader fetches the avatar asynchronously into the recycled view, using
        // the shared avatar display options.
        ImageLoader.getInstance().displayImage(item.getAvatar_url(), holder.userAvatar, ImageDisplayOptions.avatarOptions, new DefaultImageLoadingListener());

        holder.userName.setText(item.getUser_name());
        holder.updateTime.setText(TimeFormatUtil.formatTime(item.getCreate_time()));

        String src = item.getContent();

        // The body container is emptied before rebuilding. Without this, a recycled row would
        // stack the new comment's body under the old one, and an empty body would still show old
        // content.
        holder.moreImageLayoutContainer.removeAllViews();
        if(!TextUtils.isEmpty(src)){
            // Jsoup wraps the comment HTML in a full document, and only the first child node of
            // that document is passed on to HtmlUtils.parserNode.
            List<Node> commentNone = Jsoup.parse(src).childNodes();
            HtmlBeanGroup hg = new HtmlBeanGroup();
            // If parsing yields no child node, the empty HtmlBeanGroup is rendered, which gives an
            // empty body.
            hg = commentNone.size() > 0 ? HtmlUtils.parserNode(false, commentNone.get(0), hg, mContext) : hg;
            // The row position and listener are handed to HtmlUtils, so views it builds inside the
            // body can report actions for this comment.
            HtmlUtils.iniHtmlUI(hg,holder.moreImageLayoutContainer,mContext,false,mIitemClickListener,position);
        }

        // Only the exact string "1" marks the comment as written by the topic's author; null or
        // any other value hides the marker.
        if ("1".equals(item.getIs_lz())) {
            holder.isFirstFloor.setVisibility(View.VISIBLE);
        } else {
            holder.isFirstFloor.setVisibility(View.GONE);
        }
        // The delete button shows for an admin on every comment and, for a logged-in user, only
        // when the user's nickname equals the comment's user name.
        // All other cases hide it.
        if(AccountManager.getInstance().getSession().isAdmin()){
            holder.topicDel.setVisibility(View.VISIBLE);
        }else if(AccountManager.getInstance().getSession().isLoggedIn()){
            // The own-comment match requires stored user info and compares the session nickname
            // with the comment's user name by exact string equality.
            if(AccountManager.getInstance().getSession().hasUserInfo()&&AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getUser_name())){
                holder.topicDel.setVisibility(View.VISIBLE);
            }else{
                holder.topicDel.setVisibility(View.GONE);
            }
        }else{
            holder.topicDel.setVisibility(View.GONE);
        }

        // A count of exactly "0" shows as blank text beside the icon. Any other string, including
        // a non-numeric one, is shown as it arrives.
        if("0".equals(item.getGood_count())){
            holder.topicUpCount.setText("");
        }else{
            holder.topicUpCount.setText(item.getGood_count());
        }

        if("0".equals(item.getComment_count())){
            holder.topicCommentCount.setText("");
        }else{
            holder.topicCommentCount.setText(item.getComment_count());
        }

        // The floor number is formatted into the floor_num string resource, so the resource
        // decides the wording around it.
        holder.floor.setText(mContext.getString(R.string.floor_num, item.getFloor()));
        Resources res = mContext.getResources();
        Drawable check = res.getDrawable(R.drawable.global_up_p);
        Drawable nocheck = res.getDrawable(R.drawable.global_up_d);
        // setCompoundDrawables draws a drawable at its own bounds, so without these setBounds
        // calls the up icons would have zero size and not appear.
        check.setBounds(0, 0, check.getMinimumWidth(), check.getMinimumHeight());
        nocheck.setBounds(0, 0, nocheck.getMinimumWidth(), nocheck.getMinimumHeight());

        // Only "0" and "1" select an icon: the pressed drawable marks an up by the current user,
        // the default one marks none.
        if ("0".equals(item.getIs_up())) {
            holder.topicUpCount.setCompoundDrawables(nocheck, null, null, null);
        } else if ("1".equals(item.getIs_up())) {
            holder.topicUpCount.setCompoundDrawables(check, null, null, null);
        }

        // The hidden-reply total comes from the server's comment_count, not from the size of
        // getComments(). A null or non-numeric count throws, is caught, and leaves 0, which hides
        // the "more" entry.
        int count = 0;
        try {
          count=  Integer.parseInt(item.getComment_count());
        }catch(Exception e){
            e.printStackTrace();
        }
        // Up to four replies are shown inline; the rest are reached through the "more" entry
        if (count > 4) {
            // With comment_count "7", the label is formatted with 7 - 4 = 3 hidden replies, and
            // tapping it calls onCommentCountClick for this row.
            holder.moreCommentsLayout.setVisibility(View.VISIBLE);
            ((TextView) holder.moreCommentsLayout.findViewById(R.id.more_comments)).setText(String.format(mContext.getString(R.string.more_sencond_comments), count - 4));
            ((TextView) holder.moreCommentsLayout.findViewById(R.id.more_comments)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mIitemClickListener.onCommentCountClick(position);

                }
            });
        } else {
            holder.moreCommentsLayout.setVisibility(View.GONE);
        }

        // Tapping the body area opens the comment, the same callback the header tap uses.
        holder.moreImageLayoutContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               mIitemClickListener.onCommentItemClick(position);
            }
        });

        // All reply slots and their container are hidden first; the container is shown again only
        // if this comment has at least one reply.
        clearSecondsComments(holder);

        if (item.getComments().size() > 0) {
            holder.secondComments.setVisibility(View.VISIBLE);
        }
        initSecondComentView(holder, item, position);
    }

    /**
     * Shows min(n, 4) reply slots for n inline replies, filling slot i with reply i. Replies past
     * the fourth are not drawn here; the "more" entry set by comment_count stands in for them. No
     * reply slot is touched when the list is empty, so the cleared state from bindDataToView
     * stands.
     */
    private void initSecondComentView(ViewHolder holder, final CommentBean item, final int position) {
        if (item.getComments().size() > 0) {
            // Each branch reveals exactly the slots it fills. The fourth slot is never set visible
            // for fewer than four replies, so it stays hidden from clearSecondsComments.
            if (item.getComments().size() == 1) {
                holder.secondCommentLayoutOne.setVisibility(View.VISIBLE);
                holder.secondCommentLayoutTwo.setVisibility(View.GONE);
                holder.secondCommentLayoutThree.setVisibility(View.GONE);

                TextView contentView = (TextView) holder.secondCommentLayoutOne.findViewById(R.id.comment_cone_conent);
                // The reply text comes from CommentTextFormatter with this row position and reply
                // index. ContentParser's result of that text is what the view displays.
                SpannableString spanText = buildSecondCommet(item.getComments().get(0), position, 0);
                contentView.setText(ContentParser.getInstance().parse(mContext, spanText));
                // LinkMovementMethod is what lets clickable spans inside the reply text respond to
                // taps; without it they render but ignore touches.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());

                ImageButton delImb = (ImageButton) holder.secondCommentLayoutOne.findViewById(R.id.comment_one_del);
                // Reply delete buttons follow the same rule as the comment's: all are shown to an
                // admin, and a logged-in user sees one only on replies whose user name equals
                // their nickname.
                if(AccountManager.getInstance().getSession().isAdmin()){
                    delImb.setVisibility(View.VISIBLE);
                }else if(AccountManager.getInstance().getSession().isLoggedIn() ){
                    // Here the user-info check is a null test on getUserInfo() rather than
                    // hasUserInfo(). A null nickname would throw on equals, so a logged-in session
                    // is expected to carry one.
                    if( AccountManager.getInstance().getSession().getUserInfo() != null && AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getComments().get(0).getUser_name())){
                        delImb.setVisibility(View.VISIBLE);
                    }else{
                        delImb.setVisibility(View.GONE);
                    }
                }else{
                    delImb.setVisibility(View.GONE);
                }

            } else if (item.getComments().size() == 2) {
                holder.secondCommentLayoutOne.setVisibility(View.VISIBLE);
                holder.secondCommentLayoutTwo.setVisibility(View.VISIBLE);
                holder.secondCommentLayoutThree.setVisibility(View.GONE);

                TextView contentViewOne = (TextView) holder.secondCommentLayoutOne.findViewById(R.id.comment_cone_conent);
                SpannableString spanTextOne = buildSecondCommet(item.getComments().get(0), position, 0);
                contentViewOne.setText(ContentParser.getInstance().parse(mContext, spanTextOne));
                contentViewOne.setMovementMethod(LinkMovementMethod.getInstance());

                TextView contentViewTwo = (TextView) holder.secondCommentLayoutTwo.findViewById(R.id.comment_two_conent);
                SpannableString spanTextTwo = buildSecondCommet(item.getComments().get(1), position, 1);
                contentViewTwo.setText(ContentParser.getInstance().parse(mContext, spanTextTwo));
                contentViewTwo.setMovementMethod(LinkMovementMethod.getInstance());

                ImageButton delImbOne = (ImageButton) holder.secondCommentLayoutOne.findViewById(R.id.comment_one_del);
	            ImageButton delImbTwo = (ImageButton) holder.secondCommentLayoutTwo.findViewById(R.id.comment_two_del);

                if(AccountManager.getInstance().getSession().isAdmin()){
                    delImbOne.setVisibility(View.VISIBLE);
                    delImbTwo.setVisibility(View.VISIBLE);
                }else if(AccountManager.getInstance().getSession().isLoggedIn() ){

                    if(AccountManager.getInstance().getSession().getUserInfo() != null && AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getComments().get(0).getUser_name())){
                        delImbOne.setVisibility(View.VISIBLE);
                    }else{
                        delImbOne.setVisibility(View.GONE);
                    }
                    if(AccountManager.getInstance().getSession().getUserInfo() != null && AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getComments().get(1).getUser_name())){
                        delImbTwo.setVisibility(View.VISIBLE);
                    }else{
                        delImbTwo.setVisibility(View.GONE);
                    }
                }else{
                    delImbOne.setVisibility(View.GONE);
                    delImbTwo.setVisibility(View.GONE);
                }

            } else if (item.getComments().size() == 3) {
                holder.secondCommentLayoutOne.setVisibility(View.VISIBLE);
                holder.secondCommentLayoutTwo.setVisibility(View.VISIBLE);
                holder.secondCommentLayoutThree.setVisibility(View.VISIBLE);

                TextView contentViewOne = (TextView) holder.secondCommentLayoutOne.findViewById(R.id.comment_cone_conent);
                SpannableString spanOne = buildSecondCommet(item.getComments().get(0), position, 0);
                contentViewOne.setText(ContentParser.getInstance().parse(mContext, spanOne));
                contentViewOne.setMovementMethod(LinkMovementMethod.getInstance());

                TextView contentViewTwo = (TextView) holder.secondCommentLayoutTwo.findViewById(R.id.comment_two_conent);
                SpannableString spanTwo = buildSecondCommet(item.getComments().get(1), position, 1);
                contentViewTwo.setText(ContentParser.getInstance().parse(mContext, spanTwo));
                contentViewTwo.setMovementMethod(LinkMovementMethod.getInstance());

                TextView contentViewThree = (TextView) holder.secondCommentLayoutThree.findViewById(R.id.comment_three_conent);
                SpannableString spanThree = buildSecondCommet(item.getComments().get(2), position, 2);
                contentViewThree.setText(ContentParser.getInstance().parse(mContext, spanThree));
                contentViewThree.setMovementMethod(LinkMovementMethod.getInstance());

                ImageButton delImbOne = (ImageButton) holder.secondCommentLayoutOne.findViewById(R.id.comment_one_del);
	            ImageButton delImbTwo = (ImageButton) holder.secondCommentLayoutTwo.findViewById(R.id.comment_two_del);
	            ImageButton delImbThree = (ImageButton) holder.secondCommentLayoutThree.findViewById(R.id.comment_three_del);

                if(AccountManager.getInstance().getSession().isAdmin()){
                    delImbOne.setVisibility(View.VISIBLE);
                    delImbTwo.setVisibility(View.VISIBLE);
                    delImbThree.setVisibility(View.VISIBLE);
                }else if(AccountManager.getInstance().getSession().isLoggedIn() ){
                    if(AccountManager.getInstance().getSession().getUserInfo() != null && AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getComments().get(0).getUser_name())){
                        delImbOne.setVisibility(View.VISIBLE);
                    }else{
                        delImbOne.setVisibility(View.GONE);
                    }
                    if(AccountManager.getInstance().getSession().getUserInfo() != null && AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getComments().get(1).getUser_name())){
                        delImbTwo.setVisibility(View.VISIBLE);
                    }else{
                        delImbTwo.setVisibility(View.GONE);
                    }
                    if(AccountManager.getInstance().getSession().getUserInfo() != null && AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getComments().get(2).getUser_name())){
                        delImbThree.setVisibility(View.VISIBLE);
                    }else{
                        delImbThree.setVisibility(View.GONE);
                    }
                }else{
                    delImbOne.setVisibility(View.GONE);
                    delImbTwo.setVisibility(View.GONE);
                    delImbThree.setVisibility(View.GONE);
                }
            } else if (item.getComments().size() >= 4) {
                holder.secondCommentLayoutOne.setVisibility(View.VISIBLE);
                holder.secondCommentLayoutTwo.setVisibility(View.VISIBLE);
                holder.secondCommentLayoutThree.setVisibility(View.VISIBLE);
                holder.secondCommentLayoutFour.setVisibility(View.VISIBLE);

                TextView contentViewOne = (TextView) holder.secondCommentLayoutOne.findViewById(R.id.comment_cone_conent);
                SpannableString spanOne = buildSecondCommet(item.getComments().get(0), position, 0);
                contentViewOne.setText(ContentParser.getInstance().parse(mContext, spanOne));
                contentViewOne.setMovementMethod(LinkMovementMethod.getInstance());

                TextView contentViewTwo = (TextView) holder.secondCommentLayoutTwo.findViewById(R.id.comment_two_conent);
                SpannableString spanTwo = buildSecondCommet(item.getComments().get(1), position, 1);
                contentViewTwo.setText(ContentParser.getInstance().parse(mContext, spanTwo));
                contentViewTwo.setMovementMethod(LinkMovementMethod.getInstance());

                TextView contentViewThree = (TextView) holder.secondCommentLayoutThree.findViewById(R.id.comment_three_conent);
                SpannableString spanThree = buildSecondCommet(item.getComments().get(2), position, 2);
                contentViewThree.setText(ContentParser.getInstance().parse(mContext, spanThree));
                contentViewThree.setMovementMethod(LinkMovementMethod.getInstance());

                TextView contentViewFour = (TextView) holder.secondCommentLayoutFour.findViewById(R.id.comment_four_conent);
                SpannableString spanFour = buildSecondCommet(item.getComments().get(3), position, 3);
                contentViewFour.setText(ContentParser.getInstance().parse(mContext, spanFour));
                contentViewFour.setMovementMethod(LinkMovementMethod.getInstance());

                ImageButton delImbOne = (ImageButton) holder.secondCommentLayoutOne.findViewById(R.id.comment_one_del);
	            ImageButton delImbTwo = (ImageButton) holder.secondCommentLayoutTwo.findViewById(R.id.comment_two_del);
	            ImageButton delImbThree = (ImageButton) holder.secondCommentLayoutThree.findViewById(R.id.comment_three_del);
                ImageButton delImbFour = (ImageButton) holder.secondCommentLayoutFour.findViewById(R.id.comment_four_del);

                if(AccountManager.getInstance().getSession().isAdmin()){
                    delImbOne.setVisibility(View.VISIBLE);
                    delImbTwo.setVisibility(View.VISIBLE);
                    delImbThree.setVisibility(View.VISIBLE);
                    delImbFour.setVisibility(View.VISIBLE);
                }else if(AccountManager.getInstance().getSession().isLoggedIn() ){
                    if(AccountManager.getInstance().getSession().getUserInfo() != null && AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getComments().get(0).getUser_name())){
                        delImbOne.setVisibility(View.VISIBLE);
                    }else{
                        delImbOne.setVisibility(View.GONE);
                    }
                    if(AccountManager.getInstance().getSession().getUserInfo() != null && AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getComments().get(1).getUser_name())){
                        delImbTwo.setVisibility(View.VISIBLE);
                    }else{
                        delImbTwo.setVisibility(View.GONE);
                    }
                    if(AccountManager.getInstance().getSession().getUserInfo() != null && AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getComments().get(2).getUser_name())){
                        delImbThree.setVisibility(View.VISIBLE);
                    }else{
                        delImbThree.setVisibility(View.GONE);
                    }
                    if(AccountManager.getInstance().getSession().getUserInfo() != null && AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getComments().get(3).getUser_name())){
                        delImbFour.setVisibility(View.VISIBLE);
                    }else{
                        delImbFour.setVisibility(View.GONE);
                    }
                }else{
                    delImbOne.setVisibility(View.GONE);
                    delImbTwo.setVisibility(View.GONE);
                    delImbThree.setVisibility(View.GONE);
                    delImbFour.setVisibility(View.GONE);
                }
            }

            // Listeners for all four slots are set whenever any reply exists, even on hidden
            // slots. Each slot passes a fixed index from 0 to 3, which matches
            // getComments().get(index) because a slot is visible only when that reply exists.
            holder.secondCommentLayoutOne.findViewById(R.id.comment_one_del).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	mIitemClickListener.onSecondCommentDelClick(position, 0);

                }
            });

            // A long press on a reply passes the row position and reply index 0. Returning false
            // leaves the press unconsumed, so the slot's click may also fire.
            holder.secondCommentLayoutOne.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                	mIitemClickListener.onSecondCommentLongClick(position, 0);
                    return false;
                }
            });

            // Each slot's click handler reports that slot's reply index, as its del button
            // does.
            holder.secondCommentLayoutOne.setOnClickListener(secondTextOnClickListener(position, 0));


            holder.secondCommentLayoutTwo.findViewById(R.id.comment_two_del).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mIitemClickListener.onSecondCommentDelClick(position, 1);

                }
            });

            holder.secondCommentLayoutTwo.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                	mIitemClickListener.onSecondCommentLongClick(position, 1);
                    return false;
                }
            });

            holder.secondCommentLayoutTwo.setOnClickListener(secondTextOnClickListener(position, 1));


            holder.secondCommentLayoutThree.findViewById(R.id.comment_three_del).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	mIitemClickListener.onSecondCommentDelClick(position, 2);

                }
            });

            holder.secondCommentLayoutThree.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mIitemClickListener.onSecondCommentLongClick(position, 2);
                    return false;
                }
            });

            holder.secondCommentLayoutThree.setOnClickListener(secondTextOnClickListener(position, 2));

            holder.secondCommentLayoutFour.findViewById(R.id.comment_four_del).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	mIitemClickListener.onSecondCommentDelClick(position, 3);

                }
            });

            holder.secondCommentLayoutFour.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                	mIitemClickListener.onSecondCommentLongClick(position, 3);
                    return false;
                }
            });

            holder.secondCommentLayoutFour.setOnClickListener(secondTextOnClickListener(position, 3));


            // Sets the header long-press callback again with the same behaviour as setListener; a
            // later setOnLongClickListener replaces the earlier one, so the effect is unchanged.
            holder.header.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                	mIitemClickListener.onCommentItemLongClick(position);
                    return false;
                }
            });

        }
    }

    /**
     * Passes the row position, the reply index and the shared listener to the formatter, so spans
     * in the built text can report which reply was touched.
     */
    private SpannableString buildSecondCommet(CommentBean comment, int position, int index) {
        return CommentTextFormatter.buildCommentText(mContext, comment, position, index, mIitemClickListener);
    }

    /**
     * Returns a new listener on each call, one per slot on each bind, passing the slot's reply
     * index to the listener.
     */
    private OnClickListener secondTextOnClickListener(final int position, final int index) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
            	mIitemClickListener.onSecondCommentItemClick(position, index);
            }
        };
    }

    /**
     * Resets the whole reply area to hidden. Recycled rows need this because a row that last
     * showed four replies would otherwise keep them visible for a comment with fewer.
     */
    private void clearSecondsComments(ViewHolder holder) {
        holder.secondComments.setVisibility(View.GONE);
        holder.secondCommentLayoutOne.setVisibility(View.GONE);
        holder.secondCommentLayoutTwo.setVisibility(View.GONE);
        holder.secondCommentLayoutThree.setVisibility(View.GONE);
        holder.secondCommentLayoutFour.setVisibility(View.GONE);
    }

    /**
     * Caches a row's child views so binding avoids findViewById on recycled rows. The views are
     * looked up once per inflated row and stored as the view's tag. The secondCommentLayout fields
     * are the four fixed reply slots, filled in index order 0 to 3.
     */
    static class ViewHolder {
        ImageButton topicDel;
	    CircleImageView userAvatar;
	    TextView userName;
	    TextView updateTime;
	    TextView isFirstFloor;
	    TextView extraText;
	    FrameLayout imageFrameLayout;
	    TextView topicUpCount;
	    TextView topicCommentCount;
	    LinearLayout userNameLayout;
	    LinearLayout moreImageLayoutContainer;
	    TextView floor;

	    LinearLayout rootView;
	    LinearLayout itemLayout;
	    RelativeLayout header;

	    LinearLayout secondComments;
	    RelativeLayout secondCommentLayoutOne;
	    RelativeLayout secondCommentLayoutTwo;
	    RelativeLayout secondCommentLayoutThree;
	    RelativeLayout secondCommentLayoutFour;
	    RelativeLayout moreCommentsLayout;
    }
}
