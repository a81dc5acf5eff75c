/*
 * Builds the styled one-line text for a reply under a comment. The text holds the poster's name,
 * an optional 楼主 badge, an optional 回复 target with its own badge, the HTML-stripped content and
 * the formatted time. The plain string is assembled first. A second pass then walks a running
 * offset through the same pieces in the same order and attaches click, color and image spans, so
 * both passes must stay in step. Name clicks open a user page through the account page router,
 * while content and time clicks go through createClickListener to whichever listener the caller
 * passed.
 */
package com.evvenix.module.sns.topic;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.evvenix.account.AccountManager;
import com.evvenix.module.sns.AppResources;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.listener.CommentActionListener;
import com.evvenix.module.sns.topic.listener.CommentItemClickListener;
import com.evvenix.module.sns.topic.widget.NoLineClickSpan;
import com.evvenix.support.component.util.StringUtils;
import com.evvenix.support.component.util.TimeFormatUtil;

public class CommentTextFormatter {

    /**
     * Precondition: context must be an Activity by the time a name span is clicked, because the
     * click handlers cast it. position and moreCommentPosition are only captured for
     * createClickListener, and commentClickListener can be any object, since only the two listener
     * types are acted on.
     */
    public static SpannableString buildCommentText(final Context context, final CommentBean commentBean, final int position,
                                                   final int moreCommentPosition, final Object commentClickListener) {
        // Running offset into the finished string; each block below must advance it by exactly the
        // number of characters the matching append added. Example: name "Ann", 楼主 flag, reply to
        // "Bo", content "hi", time "5m" gives name 0–3, badge 4–6, "Bo" 11–13, content span 14–18
        // and time 18–20.
        int start = 0;
        StringBuilder commentTextStringBuilder = new StringBuilder();
        commentTextStringBuilder.append(commentBean.getUser_name());
        if ("1".equals(commentBean.getIs_lz())) {
            // This literal is four characters: the badge pass below skips one space, covers the
            // next two characters with an image, then skips the trailing space.
            commentTextStringBuilder.append(" 楼主 ");
        }
        if (!StringUtils.isEmpty(commentBean.getTo_user_name())) {
            // The span pass skips this four-character reply marker as +4 and the name's trailing
            // space as +1.
            commentTextStringBuilder.append(" 回复 ");
            commentTextStringBuilder.append(commentBean.getTo_user_name() + " ");
        }
        if ("1".equals(commentBean.getTo_user_is_first_floor())) {
            commentTextStringBuilder.append(" 楼主 ");
        }
        // Content is reduced from HTML to plain text and trimmed; if nothing is left, no colon or
        // content is added, and the span pass tests the same expression so both stay in step.
        if (!StringUtils.isEmpty(Html.fromHtml(commentBean.getContent()).toString()
                .trim())) {
            commentTextStringBuilder.append(":"
                    + Html.fromHtml(commentBean.getContent()).toString()
                    .trim() + " ");
        }

        // The formatted time is appended only when the raw create_time is non-empty, while its
        // span is added only when the formatted string is non-empty.
        String timeString = commentBean.getCreate_time();
        timeString = TimeFormatUtil.formatTime(timeString);
        if (!StringUtils.isEmpty(commentBean.getCreate_time())) {
            commentTextStringBuilder.append(timeString);
        }
        // Theme attributes supply the span colors; the array is recycled after the try block, so
        // it is released even when a span call throws.
        TypedArray typedArray = context.obtainStyledAttributes(null, AppResources.ResStyleable.EvvenixTheme);
        SpannableString commentContentSpanStr = new SpannableString(commentTextStringBuilder.toString());
        // Any exception here stops further styling, but the text is still returned with the spans
        // already set.
        try {
            if (!StringUtils.isEmpty(commentBean.getUser_name())) {
                start = commentBean.getUser_name().length();
                final String userId = commentBean.getUser_id();
                View.OnClickListener onUserClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", userId);
                        // Opens router page 1 with the tapped user's id.
                        AccountManager.getInstance().getPageRouter().openPage((Activity) context, 1,
                                bundle);

                    }
                };
                commentContentSpanStr.setSpan(new NoLineClickSpan(commentBean.getUser_name(), onUserClickListener, context),
                        0, start,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Uses the theme's t_5 color when the attribute is set, otherwise the t_5 color
                // resource.
                int color = typedArray.getColor(AppResources.ResStyleable.EvvenixTheme_t_5, context.getResources().getColor(AppResources.ResColor.t_5));
                ForegroundColorSpan span = new ForegroundColorSpan(
                        color);
                commentContentSpanStr.setSpan(span, 0, start,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if ("1".equals(commentBean.getIs_lz())) {
                // Skips the leading space so the image covers exactly the two badge characters;
                // the +3 afterwards moves past them and the trailing space.
                start = start + 1;
                Drawable badge = context.getResources().getDrawable(
                        AppResources.DrawableRes.bg_comment_first_floor);
                badge.setBounds(0, 0, badge.getIntrinsicWidth(),
                        badge.getIntrinsicHeight());
                commentContentSpanStr.setSpan(new ImageSpan(badge,
                        ImageSpan.ALIGN_BASELINE), start, start + 2,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                start = start + 3;
            }
            if (!StringUtils.isEmpty(commentBean.getTo_user_name())) {
                // Together these skip the four characters of the reply marker, landing on the
                // first character of the target name.
                start = start + 1;
                start = start + 3;
                final String userId = commentBean.getTo_user_id();
                View.OnClickListener onUserClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", userId);
                        AccountManager.getInstance().getPageRouter().openPage((Activity) context, 1,
                                bundle);

                    }
                };
                commentContentSpanStr.setSpan(new NoLineClickSpan(commentBean.getTo_user_name(), onUserClickListener, context),
                        start, start + commentBean.getTo_user_name().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color = typedArray.getColor(AppResources.ResStyleable.EvvenixTheme_t_5, context.getResources().getColor(AppResources.ResColor.t_5));
                ForegroundColorSpan span = new ForegroundColorSpan(
                        color);
                commentContentSpanStr.setSpan(span, start,
                        start + commentBean.getTo_user_name().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The +1 skips the space appended after the target name.
                start = start + commentBean.getTo_user_name().length() + 1;
            }

            if ("1".equals(commentBean.getTo_user_is_first_floor())) {
                start = start + 1;
                Drawable badge = context.getResources().getDrawable(
                        AppResources.DrawableRes.bg_comment_first_floor);
                badge.setBounds(0, 0, badge.getIntrinsicWidth(),
                        badge.getIntrinsicHeight());
                commentContentSpanStr.setSpan(new ImageSpan(badge,
                        ImageSpan.ALIGN_BASELINE), start, start + 2,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                start = start + 3;
            }
            // The span covers ":", the stripped content and the trailing space, which is what
            // start advances by below.
            if (!StringUtils.isEmpty(Html.fromHtml(commentBean.getContent())
                    .toString().trim())) {
                // The content and time spans share a click listener built from the caller's
                // listener, so tapping either reports the same row.
                commentContentSpanStr.setSpan(
                        new NoLineClickSpan(commentBean.getContent(), createClickListener(position, moreCommentPosition, commentClickListener), context), start,
                        start + Html.fromHtml(commentBean.getContent()).toString().trim().length() + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color = typedArray.getColor(AppResources.ResStyleable.EvvenixTheme_t_6, context.getResources().getColor(AppResources.ResColor.t_6));
                ForegroundColorSpan span = new ForegroundColorSpan(
                        color);
                commentContentSpanStr.setSpan(span, start, start
                                + Html.fromHtml(commentBean.getContent()).toString().trim().length() + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = start + Html.fromHtml(commentBean.getContent()).toString().trim().length() + 2;
            }
            if (!StringUtils.isEmpty(timeString)) {
                try {
                    // Guards against the time span running past the text when earlier offsets
                    // drifted.
                    if (timeString.length() + start <= commentContentSpanStr.length()) {
                        commentContentSpanStr.setSpan(new NoLineClickSpan(commentBean.getCreate_time(), createClickListener(position, moreCommentPosition, commentClickListener), context),
                                start,
                                start
                                        + timeString.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int color = typedArray.getColor(AppResources.ResStyleable.EvvenixTheme_t_2, context.getResources().getColor(AppResources.ResColor.t_2));
                        ForegroundColorSpan span = new ForegroundColorSpan(
                                color);
                        commentContentSpanStr
                                .setSpan(span, start,
                                        start + timeString.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        typedArray.recycle();

        return commentContentSpanStr;
    }

    /**
     * Dispatch happens at click time. A CommentActionListener receives onSecondCommentItemClick
     * with both positions, and a CommentItemClickListener receives onCommentItemClick with
     * position only. Any other object, including null, makes the click do nothing.
     */
    private static View.OnClickListener createClickListener(final int position, final int moreCommentPosition, final Object commentClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentClickListener instanceof CommentActionListener) {
                    ((CommentActionListener) commentClickListener).onSecondCommentItemClick(position, moreCommentPosition);
                } else if (commentClickListener instanceof CommentItemClickListener) {
                    ((CommentItemClickListener) commentClickListener).onCommentItemClick(position);
                }
            }
        };
    }
}
