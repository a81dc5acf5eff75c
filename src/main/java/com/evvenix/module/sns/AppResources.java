/*
 * Groups the module's resource ids by kind in nested classes, so code names them as
 * AppResources.IdRes.title and the like. Each field holds only an id or a styleable index and
 * nothing is loaded here; the resource is resolved when an Android API is given the id. All fields
 * are plain ints apart from the one int array, so passing an id of the wrong kind, such as a
 * StringRes id to findViewById, compiles and shows up only at run time.
 */
package com.evvenix.module.sns;

/**
 * The sns module's resource ids under the names its code uses; each field is the R value of the same
 * name.
 */
public final class AppResources {

    /**
     * Layout ids, as LayoutInflater.inflate or setContentView take; each stands for a whole XML
     * layout, and the views inside it are found with IdRes ids after inflation.
     */
    public static final class LayoutRes {
        /**
         * Resource ids are assigned at build time and may differ between builds, so they suit
         * run-time use only, not storage.
         */
        public static final int topic_detail_header = R.layout.topic_detail_header;
        public static final int topic_mini_video_layout = R.layout.topic_mini_video_layout;
        public static final int topic_video_frame = R.layout.topic_video_frame;
        public static final int comment_detail_item = R.layout.comment_detail_item;
        public static final int fragment_topic_layout = R.layout.fragment_topic_layout;
        public static final int topic_advert_header_layout = R.layout.topic_advert_header_layout;
        public static final int news_advert_point = R.layout.news_advert_point;
        public static final int recommend_listview_item = R.layout.recommend_listview_item;
        public static final int global_empty_view = R.layout.global_empty_view;
        public static final int topic_listview_item = R.layout.topic_listview_item;
        public static final int topic_search_listview_item = R.layout.topic_search_listview_item;
        public static final int activity_topic_search = R.layout.activity_topic_search;
        public static final int listview_layout = R.layout.listview_layout;
        public static final int message_assistant_item = R.layout.message_assistant_item;
        public static final int message_assistant_data_item = R.layout.message_assistant_data_item;
        public static final int message_listview_item = R.layout.message_listview_item;
        public static final int message_topic_tip_item = R.layout.message_topic_tip_item;
        public static final int user_reply_item = R.layout.user_reply_item;
    }

    /**
     * View ids for findViewById, which searches only the hierarchy it is called on and returns
     * null when no view there carries the id.
     */
    public static final class IdRes {
        public static final int user_avatar = R.id.user_avatar;
        public static final int user_name = R.id.user_name;
        public static final int user_name_layout = R.id.user_name_layout;
        public static final int update_time = R.id.update_time;
        /**
         * topic_titile and topic_title, further down, are distinct names and so distinct ids; a
         * view declared with one is not found with the other.
         */
        public static final int topic_titile = R.id.topic_titile;
        public static final int is_first_floor = R.id.is_first_floor;
        public static final int topic_del = R.id.topic_del;
        public static final int more_image_layout_container = R.id.more_image_layout_container;
        public static final int comments_empty_layout = R.id.comments_empty_layout;
        public static final int video_playing_blank_layout = R.id.video_playing_blank_layout;
        public static final int init_mediacontroller_play_play = R.id.init_mediacontroller_play_play;
        public static final int small_init_layout = R.id.small_init_layout;
        /**
         * Short names such as time, status, title and content can appear in several layouts;
         * findViewById from a parent returns the first match it meets, so call it on the row or
         * header that holds the view.
         */
        public static final int time = R.id.time;
        public static final int download = R.id.download;
        public static final int download_manage = R.id.download_manage;
        public static final int aipai_play = R.id.aipai_play;
        public static final int quality_seting_layout = R.id.quality_seting_layout;
        public static final int probar = R.id.probar;
        public static final int load_rate = R.id.load_rate;
        public static final int rate_layout = R.id.rate_layout;
        public static final int download_rate = R.id.download_rate;
        public static final int video_layout = R.id.video_layout;
        public static final int video_frame_layout = R.id.video_frame_layout;
        public static final int close_video = R.id.close_video;
        public static final int buffer = R.id.buffer;
        public static final int comment_conent = R.id.comment_conent;
        public static final int comment_del = R.id.comment_del;
        public static final int more_comments_text = R.id.more_comments_text;
        public static final int more_comments_layout = R.id.more_comments_layout;
        public static final int root_view = R.id.root_view;
        public static final int view_animator = R.id.view_animator;
        public static final int topic_search = R.id.topic_search;
        public static final int topic_send = R.id.topic_send;
        public static final int mColumnHorizontalScrollView = R.id.mColumnHorizontalScrollView;
        public static final int mRadioGroup_content = R.id.mRadioGroup_content;
        /**
         * view_pager and viewpager, next line, are two separate ids, each matching only views
         * declared with that exact name.
         */
        public static final int view_pager = R.id.view_pager;
        public static final int viewpager = R.id.viewpager;
        public static final int vb = R.id.vb;
        public static final int del_adv = R.id.del_adv;
        public static final int up_count = R.id.up_count;
        public static final int ad_item_v = R.id.ad_item_v;
        public static final int empty_text = R.id.empty_text;
        public static final int empty_image = R.id.empty_image;
        public static final int cover = R.id.cover;
        public static final int videoFlag = R.id.videoFlag;
        public static final int status = R.id.status;
        public static final int title = R.id.title;
        public static final int content = R.id.content;
        public static final int comment_count = R.id.comment_count;
        public static final int sticky_status = R.id.sticky_status;
        public static final int essence_status = R.id.essence_status;
        public static final int topic_content = R.id.topic_content;
        public static final int topic_image_one = R.id.topic_image_one;
        public static final int topic_image_two = R.id.topic_image_two;
        public static final int topic_image_three = R.id.topic_image_three;
        public static final int image_count = R.id.image_count;
        public static final int image_framelayout = R.id.image_framelayout;
        public static final int topic_up_count = R.id.topic_up_count;
        public static final int topic_down_count = R.id.topic_down_count;
        public static final int topic_comment_count = R.id.topic_comment_count;
        public static final int wide_divier = R.id.wide_divier;
        public static final int bottom_divider = R.id.bottom_divider;
        public static final int video_image = R.id.video_image;
        public static final int video_image_layout = R.id.video_image_layout;
        public static final int back = R.id.back;
        public static final int search = R.id.search;
        public static final int search_edittext = R.id.search_edittext;
        public static final int pull_refresh_list = R.id.pull_refresh_list;
        /**
         * An R.id value, which menu items also use; the menu resource itself is in MenuRes.
         */
        public static final int menu_clear = R.id.menu_clear;
        public static final int msg_time = R.id.msg_time;
        public static final int msg_text_layout = R.id.msg_text_layout;
        public static final int msg_image_text_layout = R.id.msg_image_text_layout;
        public static final int msg_content = R.id.msg_content;
        public static final int msg_link = R.id.msg_link;
        public static final int msg_title = R.id.msg_title;
        public static final int msg_icon = R.id.msg_icon;
        public static final int msg_data_title = R.id.msg_data_title;
        public static final int msg_data_icon = R.id.msg_data_icon;
        public static final int msg_data_header = R.id.msg_data_header;
        public static final int msg_data_item = R.id.msg_data_item;
        public static final int msg_avatar = R.id.msg_avatar;
        public static final int msg_update_time = R.id.msg_update_time;
        public static final int msg_count_tip = R.id.msg_count_tip;
        public static final int topic_replay_content = R.id.topic_replay_content;
        public static final int user_nickname = R.id.user_nickname;
        public static final int user_floor = R.id.user_floor;
        public static final int created = R.id.created;
        public static final int reply_content = R.id.reply_content;
        public static final int topic_title = R.id.topic_title;
        public static final int user_head = R.id.user_head;
    }

    /**
     * String ids; Context.getString resolves each for the device's current language and
     * configuration, so the text is never fixed in this class.
     */
    public static final class StringRes {
        public static final int dialog_tip_title = R.string.dialog_tip_title;
        public static final int del_topic = R.string.del_topic;
        public static final int positive_del = R.string.positive_del;
        public static final int negative_button = R.string.negative_button;
        public static final int positive_button = R.string.positive_button;
        public static final int dialog_video_download_tips = R.string.dialog_video_download_tips;
        /**
         * An id like the rest despite its upper-case name, not a text or a flag.
         */
        public static final int NETWORK_NOT_CONNECTED = R.string.NETWORK_NOT_CONNECTED;
        public static final int video_play_url_error = R.string.video_play_url_error;
        public static final int video_source_play = R.string.video_source_play;
        public static final int global_commit_ok = R.string.global_commit_ok;
        public static final int topic_empty = R.string.topic_empty;
        public static final int topic_image_count = R.string.topic_image_count;
        public static final int search_topic_empty = R.string.search_topic_empty;
        public static final int no_Search_key = R.string.no_Search_key;
        public static final int message_tip_title = R.string.message_tip_title;
        public static final int global_clear_talk = R.string.global_clear_talk;
        public static final int message_del = R.string.message_del;
        public static final int cancel = R.string.cancel;
        public static final int global_clear_no_msg = R.string.global_clear_no_msg;
        public static final int message_empty = R.string.message_empty;
        public static final int topic_tip = R.string.topic_tip;
        public static final int global_clear_attention = R.string.global_clear_attention;
    }

    /**
     * Drawable ids for setImageResource, setBackgroundResource and the like; the drawable is
     * picked for the screen density when the id is resolved.
     */
    public static final class DrawableRes {
        public static final int bg_comment_first_floor = R.drawable.bg_comment_first_floor;
        public static final int bg_topic_video_default = R.drawable.bg_topic_video_default;
        /**
         * The max_, mid_ and small_ entries are three different drawables; a view shows whichever
         * id it is given.
         */
        public static final int max_global_default_failed = R.drawable.max_global_default_failed;
        public static final int mid_global_default_failed = R.drawable.mid_global_default_failed;
        public static final int small_global_default_failed = R.drawable.small_global_default_failed;
        public static final int bg_topic_horizontal_text = R.drawable.bg_topic_horizontal_text;
        public static final int news_advert_dot_p = R.drawable.news_advert_dot_p;
        public static final int news_advert_dot_d = R.drawable.news_advert_dot_d;
        public static final int empty_icon__4 = R.drawable.empty_icon__4;
        /**
         * Up and down each come as a _p and a _d id, four drawables in all; a view swaps look by
         * being given the other id.
         */
        public static final int global_up_p = R.drawable.global_up_p;
        public static final int global_up_d = R.drawable.global_up_d;
        public static final int global_down_p = R.drawable.global_down_p;
        public static final int global_down_d = R.drawable.global_down_d;
        public static final int message_topic_tip_icon = R.drawable.message_topic_tip_icon;
        public static final int message_sys_tip_icon = R.drawable.message_sys_tip_icon;
    }

    /**
     * Menu id for MenuInflater.inflate, which adds the menu's items to the Menu passed in.
     */
    public static final class MenuRes {
        public static final int actionbar_menu_message_detail_operate = R.menu.actionbar_menu_message_detail_operate;
    }

    /**
     * Dimension id; Resources.getDimensionPixelSize turns it into pixels for the device, e.g. a
     * value of 8dp gives 16 px at density 2.0.
     */
    public static final class DimenRes {
        public static final int topic_tab_margin = R.dimen.topic_tab_margin;
    }

    /**
     * Style id, as TextView.setTextAppearance takes; applying it sets only the attributes the
     * style lists.
     */
    public static final class StyleRes {
        public static final int top_category_scroll_view_item_text = R.style.top_category_scroll_view_item_text;
    }

    /**
     * Color resource ids, not colors: Resources.getColor turns one into the ARGB int that
     * setTextColor or setBackgroundColor expects.
     */
    public static final class ResColor {
        /**
         * The t_ and b_ names match theme attributes below; this class pairs them by name only.
         */
        public static final int t_2 = R.color.t_2;
        public static final int t_5 = R.color.t_5;
        public static final int t_6 = R.color.t_6;
        public static final int b_3 = R.color.b_3;
        public static final int t_1 = R.color.t_1;
        public static final int t_3 = R.color.t_3;
        public static final int tv_selected = R.color.tv_selected;
    }

    /**
     * The array is the attribute list for obtainStyledAttributes; the int fields are positions in
     * the TypedArray it returns, not resource ids.
     */
    public static final class ResStyleable {
        public static final int[] EvvenixTheme = R.styleable.EvvenixTheme;
        /**
         * Example: obtainStyledAttributes(EvvenixTheme), then getColor(EvvenixTheme_t_2,
         * fallback), reads t_2 as the current theme sets it, whereas ResColor.t_2 names the color
         * resource itself whatever the theme; the TypedArray is recycled after reading.
         */
        public static final int EvvenixTheme_t_2 = R.styleable.EvvenixTheme_t_2;
        public static final int EvvenixTheme_t_5 = R.styleable.EvvenixTheme_t_5;
        public static final int EvvenixTheme_t_6 = R.styleable.EvvenixTheme_t_6;
        /**
         * This attribute has no counterpart in ResColor, so in this class it is reached only
         * through the theme array.
         */
        public static final int EvvenixTheme_topic_horizontal_text_color = R.styleable.EvvenixTheme_topic_horizontal_text_color;
        public static final int EvvenixTheme_b_3 = R.styleable.EvvenixTheme_b_3;
        public static final int EvvenixTheme_t_1 = R.styleable.EvvenixTheme_t_1;
        public static final int EvvenixTheme_t_3 = R.styleable.EvvenixTheme_t_3;
    }
}
