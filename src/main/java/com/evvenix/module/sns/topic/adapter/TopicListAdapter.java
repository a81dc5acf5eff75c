/*
 * Backs a topic feed list. setDataList replaces the inherited list `bean` and addDataList appends
 * to it. Both then look up the new items' ids through TopicStatusHelper and merge the result into
 * mStatusMap, which bindDataToView reads to choose each title's color. getView recycles rows
 * through a holder, hides the dividers on the last row, fills every part of the row with
 * bindDataToView, and then setListener attaches click handlers that pass the row position to a
 * TopicActionListener. Account state from AccountManager decides whether the delete button is
 * shown.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.account.AccountManager;
import com.evvenix.status.TopicStatusHelper;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.AppResources.DrawableRes;
import com.evvenix.module.sns.AppResources.IdRes;
import com.evvenix.module.sns.AppResources.LayoutRes;
import com.evvenix.module.sns.AppResources.ResColor;
import com.evvenix.module.sns.AppResources.ResStyleable;
import com.evvenix.module.sns.AppResources.StringRes;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.listener.TopicActionListener;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.TimeFormatUtil;
import com.evvenix.support.lib.text.ContentParser;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;
import com.evvenix.ui.DefaultImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicListAdapter extends BaseListAdapter<TopicBean> {
    /**
     * Receives every row callback. The handlers call it without a null check, so it must be
     * non-null.
     */
    private TopicActionListener mIitemClickListener;
    /**
     * Keyed by topic id. Only the presence of a key is read (containsKey), so the Boolean value
     * makes no difference. Entries are never removed, so ids from a replaced list stay in the map.
     */
    private HashMap<String, Boolean> mStatusMap;

    public TopicListAdapter(Context context, TopicActionListener listener) {
        // Starts with an empty list, so getCount is 0 until data is set.
        super(context, new ArrayList<TopicBean>());
        mIitemClickListener = listener;
        mStatusMap = new HashMap<String, Boolean>();
    }

    public void setDataList(List<TopicBean> dataList) {
        if (dataList != null) {
            // The adapter keeps the caller's list object, so a later addDataList appends into that
            // same list, and the list must support addAll. A null argument is ignored and the old
            // rows stay.
            bean = dataList;
            fetchStatusMap(dataList);
            notifyDataSetChanged();
        }
    }

    public void addDataList(List<TopicBean> dataList) {
        if (dataList != null) {
            // Only the appended items have their status looked up. Earlier entries in the map are
            // kept.
            bean.addAll(dataList);
            fetchStatusMap(dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Collects the ids in list order and merges the helper's result with putAll, so a returned key
     * overwrites the entry already stored for it.
     */
    private void fetchStatusMap(List<TopicBean> dataList) {
        List<String> ids = new ArrayList<String>();
        for (TopicBean item : dataList) {
            ids.add(item.getId());
        }
        mStatusMap.putAll(TopicStatusHelper.getTopicStatusMap(mContext, ids));
    }

    /**
     * Records the status through the helper and in the map. No notifyDataSetChanged is called
     * here, so a row already on screen keeps its old title color until it is bound again.
     */
    public void addTopicStatus(String topicId) {
        TopicStatusHelper.addTopicStatus(mContext, topicId);
        mStatusMap.put(topicId, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TopicListViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(LayoutRes.topic_listview_item, null);
            holder = new TopicListViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(IdRes.user_avatar);
            holder.userName = (TextView) convertView.findViewById(IdRes.user_name);
            holder.updateTime = (TextView) convertView.findViewById(IdRes.update_time);
            holder.stickyStatus = (TextView) convertView.findViewById(IdRes.sticky_status);
            holder.essenceStatus = (TextView) convertView.findViewById(IdRes.essence_status);
            holder.title = (TextView) convertView.findViewById(IdRes.topic_titile);
            holder.content = (TextView) convertView.findViewById(IdRes.topic_content);
            holder.imageOne = (ImageView) convertView.findViewById(IdRes.topic_image_one);
            holder.imageTwo = (ImageView) convertView.findViewById(IdRes.topic_image_two);
            holder.imageThree = (ImageView) convertView.findViewById(IdRes.topic_image_three);
            holder.imageCount = (TextView) convertView.findViewById(IdRes.image_count);
            holder.imageFrameLayout = (RelativeLayout) convertView.findViewById(IdRes.image_framelayout);
            holder.deleteButton = (ImageButton) convertView.findViewById(IdRes.topic_del);
            holder.upCount = (TextView) convertView.findViewById(IdRes.topic_up_count);
            holder.downCount = (TextView) convertView.findViewById(IdRes.topic_down_count);
            holder.commentCount = (TextView) convertView.findViewById(IdRes.topic_comment_count);
            holder.userNameLayout = (LinearLayout) convertView.findViewById(IdRes.user_name_layout);
            holder.rootView = (LinearLayout) convertView.findViewById(IdRes.root_view);
            holder.wideDivider = convertView.findViewById(IdRes.wide_divier);
            holder.bottomDivider = convertView.findViewById(IdRes.bottom_divider);
            holder.videoImage = (ImageView) convertView.findViewById(IdRes.video_image);
            holder.videoImageLayout = (FrameLayout) convertView.findViewById(IdRes.video_image_layout);
            convertView.setTag(holder);
        } else {
            holder = (TopicListViewHolder) convertView.getTag();
        }
        // Both dividers are set in both branches because a recycled row may have been the last row
        // before.
        if (position == getList().size() - 1) {
            holder.wideDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);
        } else {
            holder.wideDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }

        final TopicBean item = getList().get(position);
        bindDataToView(holder, item);
        // The listeners are replaced on every bind so that they capture this row's item and
        // position instead of those of the view's previous item.
        setListener(holder, item, position);

        return convertView;
    }

    private void setListener(final TopicListViewHolder holder, final TopicBean item, final int position) {
        holder.upCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is logged before any check, so it counts every tap, including taps
                // that then do nothing.
                MobclickAgent.onEvent(mContext, "square_up");
                // An up tap does nothing more while the topic is marked down ("1").
                if (!"1".equals(item.getIs_down())) {
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        NetworkUtil.showNetworkUnavailable(mContext);
                    } else {
                        // An is_up of "0" sends true and plays the animation. Any other value,
                        // such as "1" or null, sends false.
                        if ("0".equals(item.getIs_up())) {
                            mIitemClickListener.onTopicUpClick(position, true);
                            holder.upCount.startAnimation(animation);
                        } else {
                            mIitemClickListener.onTopicUpClick(position, false);
                        }
                    }
                }

            }
        });

        holder.downCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "square_down");
                // This mirrors the up handler: a down tap does nothing more while the topic is
                // marked up ("1"), and no animation is played.
                if (!"1".equals(item.getIs_up())) {
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        NetworkUtil.showNetworkUnavailable(mContext);
                    } else {
                        if ("0".equals(item.getIs_down())) {
                            mIitemClickListener.onTopicDownClick(position, true);
                        } else {
                            mIitemClickListener.onTopicDownClick(position, false);
                        }
                    }
                }
            }
        });

        holder.commentCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "square_comment");
                mIitemClickListener.onTopicCommentClick(position);
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIitemClickListener.onUserAvatarClick(position);
            }
        });
        // Tapping the name area fires the same callback as tapping the avatar.
        holder.userNameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIitemClickListener.onUserAvatarClick(position);
            }
        });
        // The listener is attached whatever the button's visibility. bindDataToView decides
        // whether the button can be seen.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIitemClickListener.onTopicDelClick(position);
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIitemClickListener.onTopicItemClick(position);
            }
        });
    }

    private void bindDataToView(TopicListViewHolder holder, TopicBean item) {
        // The avatar loads asynchronously through the shared ImageLoader instance.
        ImageLoader.getInstance().displayImage(item.getAvatar_url(), holder.avatar, ImageDisplayOptions.avatarOptions,
                new DefaultImageLoadingListener());
        holder.userName.setText(item.getUser_name());
        holder.updateTime.setText(TimeFormatUtil.formatTime(item.getReply_time()));
        // One ideographic space is added for each badge shown. With both the sticky and essence
        // flags set, the title gets two leading spaces.
        String prefixSpace = "";
        // A null or "0" flag hides the badge. Any other value, such as "1" or "2", shows it.
        if (item.getSquare_sticky() != null && !"0".equals(item.getSquare_sticky())) {
            prefixSpace += "　";
            holder.stickyStatus.setVisibility(View.VISIBLE);
        } else {
            holder.stickyStatus.setVisibility(View.GONE);
        }
        if (item.getEssence_type() != null && !"0".equals(item.getEssence_type())) {
            prefixSpace += "　";
            holder.essenceStatus.setVisibility(View.VISIBLE);
        } else {
            holder.essenceStatus.setVisibility(View.GONE);
        }
        holder.title.setText(prefixSpace + item.getTitle());
        // The attribute set is null, so the values come from the context's theme. Each getColor's
        // second argument is used when the theme does not define that attribute.
        TypedArray typedArray = mContext.obtainStyledAttributes(null, ResStyleable.EvvenixTheme);
        // Titles whose id is in mStatusMap get color t_1 and all others get t_3.
        if (mStatusMap.containsKey(item.getId())) {
            int tv_selected = typedArray.getColor(ResStyleable.EvvenixTheme_t_1, ResColor.t_1);
            holder.title.setTextColor(tv_selected);
        } else {
            int tv_text = typedArray.getColor(ResStyleable.EvvenixTheme_t_3, ResColor.t_3);
            holder.title.setTextColor(tv_text);
        }
        // The TypedArray must not be read after recycle, so both color lookups happen above.
        typedArray.recycle();
        // The content is parsed to plain text. An empty result hides the content view instead of
        // leaving a blank line.
        String content = ContentParser.getInstance().parseToString(mContext, item.getContent());
        if (TextUtils.isEmpty(content)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(content);
        }

        // Delete is shown to admins, and to a logged-in user whose nickname equals the topic's
        // user_name. In every other case it is hidden. Note that the match is by display name.
        if (AccountManager.getInstance().getSession().isAdmin()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else if (AccountManager.getInstance().getSession().isLoggedIn()) {
            if (AccountManager.getInstance().getSession().getUserInfo() != null) {
                if (AccountManager.getInstance().getSession().getUserInfo().getNickName().equals(item.getUser_name())) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }


        if (item.getImage_urls().size() == 0) {
            List<String> imgList = item.getVideo_image_url();
            if (imgList != null && imgList.size() > 0) {

                holder.imageFrameLayout.setVisibility(View.VISIBLE);
            } else {

                holder.imageFrameLayout.setVisibility(View.GONE);
            }
        }
        // Every image view is hidden first so that a recycled row starts clean. The branches below
        // only turn views back on.
        holder.imageFrameLayout.setVisibility(View.GONE);
        holder.imageOne.setVisibility(View.GONE);
        holder.imageTwo.setVisibility(View.GONE);
        holder.imageThree.setVisibility(View.GONE);
        holder.imageCount.setVisibility(View.GONE);

        // stays true only when the topic has no video; images are shown only then
        boolean showImages = true;
        // When a topic has videos, only the first video's cover image is shown and its images are
        // skipped.
        if (item.getVideos().size() > 0) {
            holder.videoImage.setVisibility(View.VISIBLE);
            // The old bitmap is cleared before the asynchronous load so that a recycled row does
            // not show the previous cover while loading.
            holder.videoImage.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(item.getVideos().get(0).getImage_url(),
                    holder.videoImage, ImageDisplayOptions.imageOptions,
                    new DefaultImageLoadingListener());
            holder.imageFrameLayout.setVisibility(View.VISIBLE);
            holder.videoImageLayout.setVisibility(View.VISIBLE);
            showImages = false;
        } else {
            holder.videoImage.setVisibility(View.GONE);
            holder.imageFrameLayout.setVisibility(View.GONE);
            holder.videoImageLayout.setVisibility(View.GONE);
            showImages = true;
        }

        // The thumbnails fill in as the URL count grows. One URL shows imageOne, two add imageTwo,
        // and three or more add imageThree plus the count label, so five URLs still show three
        // thumbnails.
        if (item.getImage_urls().size() >= 1 && showImages) {
            holder.imageFrameLayout.setVisibility(View.VISIBLE);
            holder.imageOne.setVisibility(View.VISIBLE);
            holder.imageOne
                    .setBackgroundResource(DrawableRes.small_global_default_failed);
            holder.imageOne.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(item.getImage_urls().get(0),
                    holder.imageOne, ImageDisplayOptions.imageOptions,
                    new DefaultImageLoadingListener());
        }
        if (item.getImage_urls().size() >= 2 && showImages) {
            holder.imageTwo.setVisibility(View.VISIBLE);
            holder.imageTwo
                    .setBackgroundResource(DrawableRes.small_global_default_failed);
            holder.imageTwo.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(item.getImage_urls().get(1),
                    holder.imageTwo, ImageDisplayOptions.imageOptions,
                    new DefaultImageLoadingListener());
        }
        if (item.getImage_urls().size() >= 3 && showImages) {
            holder.imageThree.setVisibility(View.VISIBLE);
            holder.imageThree
                    .setBackgroundResource(DrawableRes.small_global_default_failed);
            holder.imageThree.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(item.getImage_urls().get(2),
                    holder.imageThree, ImageDisplayOptions.imageOptions,
                    new DefaultImageLoadingListener());
            // The label's number comes from image_count, not from the size of the URL list, so it
            // can differ from how many URLs there are. A value that does not parse shows as 0.
            int count = 0;
            try {
                count = Integer.parseInt(item.getImage_count());
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.imageCount.setVisibility(View.VISIBLE);
            holder.imageCount.setText(String.format(
                    mContext.getString(StringRes.topic_image_count), count));
        }

        int goodCount = 0;
        int downCount = 0;
        int commentCount = 0;
        // Each parse has its own try block, so a count that fails stays 0 and falls back to its
        // placeholder word while the others show.
        try {
            goodCount = Integer.valueOf(item.getGood_count());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            downCount = Integer.valueOf(item.getDown_count());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            commentCount = Integer.valueOf(item.getComment_count());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (goodCount > 0) {
            // The raw string is shown, not the parsed number. The same applies to the down and
            // comment counts below.
            holder.upCount.setText(item.getGood_count());
        } else {
            holder.upCount.setText("赞");
        }
        if (downCount > 0) {
            holder.downCount.setText(item.getDown_count());
        } else {
            holder.downCount.setText("踩");
        }
        if (commentCount > 0) {
            holder.commentCount.setText(item.getComment_count());
        } else {
            holder.commentCount.setText("回复");
        }

        // The drawables are fetched on every bind. setCompoundDrawables draws with whatever bounds
        // a drawable already has, so each one is given its minimum size first.
        Resources resources = mContext.getResources();
        Drawable upPressed = resources
                .getDrawable(DrawableRes.global_up_p);
        Drawable upDefault = resources
                .getDrawable(DrawableRes.global_up_d);
        upPressed.setBounds(0, 0, upPressed.getMinimumWidth(),
                upPressed.getMinimumHeight());
        upDefault.setBounds(0, 0, upDefault.getMinimumWidth(),
                upDefault.getMinimumHeight());
        Drawable downPressed = resources
                .getDrawable(DrawableRes.global_down_p);
        Drawable downDefault = resources
                .getDrawable(DrawableRes.global_down_d);
        downPressed.setBounds(0, 0, downPressed.getMinimumWidth(),
                downPressed.getMinimumHeight());
        downDefault.setBounds(0, 0, downDefault.getMinimumWidth(),
                downDefault.getMinimumHeight());

        // Only "0" and "1" set an icon. Any other value leaves whatever icon a recycled row had
        // before, and the same holds for is_down below.
        if ("0".equals(item.getIs_up())) {
            holder.upCount.setCompoundDrawables(upDefault, null, null, null);
        } else if ("1".equals(item.getIs_up())) {
            holder.upCount.setCompoundDrawables(upPressed, null, null, null);
        }

        if ("0".equals(item.getIs_down())) {
            holder.downCount.setCompoundDrawables(downDefault, null, null,
                    null);
        } else if ("1".equals(item.getIs_down())) {
            holder.downCount.setCompoundDrawables(downPressed, null, null,
                    null);
        }
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    static class TopicListViewHolder {
        CircleImageView avatar;
        TextView userName;
        TextView updateTime;
        TextView stickyStatus;
        TextView essenceStatus;
        TextView title;
        TextView content;
        RelativeLayout imageFrameLayout;
        ImageView imageOne;
        ImageView imageTwo;
        ImageView imageThree;
        ImageView videoImage;
        FrameLayout videoImageLayout;
        TextView imageCount;
        ImageButton deleteButton;
        TextView upCount;
        TextView downCount;
        TextView commentCount;
        LinearLayout userNameLayout;
        LinearLayout rootView;
        View wideDivider;
        View bottomDivider;
    }
}
