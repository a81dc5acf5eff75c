package com.evvenix.module.sns;

/**
 * The sns module's resource ids under the names its code uses; each field is the R value of the same
 * name.
 */
public final class AppResources {

    public static final class LayoutRes {
        public static final int comment_detail_item = R.layout.comment_detail_item;
    }

    public static final class IdRes {
        public static final int comment_conent = R.id.comment_conent;
        public static final int comment_del = R.id.comment_del;
        public static final int more_comments_text = R.id.more_comments_text;
        public static final int more_comments_layout = R.id.more_comments_layout;
        public static final int root_view = R.id.root_view;
    }

    public static final class StringRes {
    }

    public static final class DrawableRes {
        public static final int bg_comment_first_floor = R.drawable.bg_comment_first_floor;
        public static final int bg_topic_video_default = R.drawable.bg_topic_video_default;
        public static final int max_global_default_failed = R.drawable.max_global_default_failed;
        public static final int mid_global_default_failed = R.drawable.mid_global_default_failed;
        public static final int small_global_default_failed = R.drawable.small_global_default_failed;
    }

    public static final class MenuRes {
    }

    public static final class DimenRes {
    }

    public static final class StyleRes {
    }

    public static final class ResColor {
        public static final int t_2 = R.color.t_2;
        public static final int t_5 = R.color.t_5;
        public static final int t_6 = R.color.t_6;
    }

    public static final class ResStyleable {
        public static final int[] EvvenixTheme = R.styleable.EvvenixTheme;
        public static final int EvvenixTheme_t_2 = R.styleable.EvvenixTheme_t_2;
        public static final int EvvenixTheme_t_5 = R.styleable.EvvenixTheme_t_5;
        public static final int EvvenixTheme_t_6 = R.styleable.EvvenixTheme_t_6;
    }
}
