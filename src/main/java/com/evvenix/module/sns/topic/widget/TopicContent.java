/*
 * Builds the header view of a topic detail screen from a TopicContentBean: the author row, the
 * title, a delete button and a body rendered from the post's HTML. The constructor inflates the
 * layout at once. It parses the content with Jsoup and lets HtmlUtils turn it into an
 * HtmlBeanGroup, whose items iniHtmlUI maps to text, paragraph, image, inline-video or WebView
 * views. The inline-video block wires play, offline-download and download-manager buttons.
 * Downloads flow from the button through a network check, an optional confirm dialog (request
 * 1003) and a quality picker into offlineVideo and DownloadManager. The host screen learns of
 * deletion, play clicks and video setup through TopicContentListener, and link taps in text come
 * back through onHrefClick.
 */
package com.evvenix.module.sns.topic.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.account.AccountManager;
import com.evvenix.bean.Params;
import com.evvenix.bean.UrlsBean;
import com.evvenix.bean.VideoBean;
import com.evvenix.component.ActivityTracker;
import com.evvenix.component.download.DownloadLimitListener;
import com.evvenix.component.download.VideoDownloadInfoManager;
import com.evvenix.component.download.DownloadManager;
import com.evvenix.component.model.DownloadItem;
import com.evvenix.component.ui.activity.VideoDownloadManagerFolderActivity;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.AppResources;
import com.evvenix.corelib.ui.WebPlayActivity;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.bean.HtmlBean;
import com.evvenix.module.sns.topic.bean.HtmlBeanGroup;
import com.evvenix.module.sns.topic.bean.TopicContentBean;
import com.evvenix.module.sns.topic.utils.HtmlUtils;
import com.evvenix.support.component.html.HtmlTextFormatter;
import com.evvenix.support.component.html.OnHrefClickListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtil;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.TimeFormatUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.dialogs.ListDialogFragment;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.dialogs.ListDialogListener;
import com.evvenix.support.lib.dialogs.DialogButtonListener2;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Node;
import com.evvenix.ui.BaseActivity;
import com.evvenix.ui.DefaultImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情内容视图封装类
 */
public class TopicContent implements DownloadLimitListener, OnHrefClickListener, DialogButtonListener2 {

    /**
     * Host callbacks for delete, play and video setup; may be null, so each call site checks it
     * first.
     */
    private TopicContentListener mTopicContentListener = null;

    /**
     * Body items parsed from the post HTML, plus a urls list of its images; onHrefClick searches
     * that list to open the image pager at the tapped image.
     */
    private HtmlBeanGroup mHtmlBeanGroup = null;
    private BaseActivity mActivity = null;

    /**
     * Container inside the inflated header that iniHtmlUI fills with the body views.
     */
    private LinearLayout moreContainerLayout = null;
    private TopicContentBean mTopicContentBean = null;

    /**
     * Inflated mini-video block for the last type "3" item that matched a video; stays null when
     * the body has none.
     */
    protected LinearLayout mVideoFrameLayout = null;
    /**
     * Video cover image; assigned only by initPlayOperate, so it stays null until a video item has
     * been built.
     */
    protected ImageView initImageView = null;

    /**
     * Inflated header; stays null when the constructor received a null content bean.
     */
    private View mRootView = null;

    /**
     * Placeholder shown by the host when the topic has no comments.
     */
    private RelativeLayout mCommentEmptyLayout;

    /** 帖子中的视频信息 */
    private VideoBean mVideoBean;

    /**
     * Play button over the video cover; like initImageView, it is set only once a video item is
     * built.
     */
    protected ImageButton playBtn = null;

    /**
     * Stores the arguments first because init reads all three fields while it builds and wires the
     * whole view synchronously.
     */
    public TopicContent(BaseActivity activity, TopicContentBean topicContentBean,
                                 TopicContentListener topicContentListener) {
        mActivity = activity;
        mTopicContentBean = topicContentBean;
        mTopicContentListener = topicContentListener;

        init();
    }

    /**
     * Returns the video bound by the most recent type "3" item in iniHtmlUI, or null if none
     * matched.
     */
    public VideoBean getVideoBean() {
        return mVideoBean;
    }

    /**
     * Returns the header built in init, or null when the content bean was null.
     */
    public View getContentView() {
        return mRootView;
    }

    /**
     * Shows the blank in-place layout and hides the cover and play button while the host plays the
     * video; playBtn and initImageView must already be set by initPlayOperate, or this throws.
     */
    public void showVideoPlaying() {
        if (null != mVideoFrameLayout)
            mVideoFrameLayout.findViewById(AppResources.IdRes.video_playing_blank_layout).setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.GONE);
        initImageView.setVisibility(View.GONE);
    }

    /**
     * Reverses showVideoPlaying, bringing back the cover and play button; it has the same
     * precondition that a video item was built.
     */
    public void hideVideoPlaying() {
        if (null != mVideoFrameLayout)
            mVideoFrameLayout.findViewById(AppResources.IdRes.video_playing_blank_layout).setVisibility(View.GONE);
        playBtn.setVisibility(View.VISIBLE);
        initImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a non-null content bean at construction, since the layout is only found inside the
     * inflated header.
     */
    public void showCommentEmptyView() {
        mCommentEmptyLayout.setVisibility(View.VISIBLE);
    }

    public void hideCommentEmptyView() {
        mCommentEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Inflates the header and fills the author row, title and delete control, then parses the HTML
     * body and renders it. With a null bean nothing is built and every view field stays null.
     */
    private void init() {
        if (null != mTopicContentBean) {
            mRootView = LayoutInflater.from(mActivity).inflate(AppResources.LayoutRes.topic_detail_header, null);
            mCommentEmptyLayout = (RelativeLayout) mRootView.findViewById(AppResources.IdRes.comments_empty_layout);

            CircleImageView userAvatarImageView = (CircleImageView) mRootView
                    .findViewById(AppResources.IdRes.user_avatar);
            TextView userNameTextView = (TextView) mRootView.findViewById(AppResources.IdRes.user_name);
            TextView updateDateTextView = (TextView) mRootView.findViewById(AppResources.IdRes.update_time);
            TextView titleTextView = (TextView) mRootView.findViewById(AppResources.IdRes.topic_titile);
            TextView glodImage = (TextView) mRootView.findViewById(AppResources.IdRes.is_first_floor);
            ImageButton topicDeleButton = (ImageButton) mRootView.findViewById(AppResources.IdRes.topic_del);
            moreContainerLayout = (LinearLayout) mRootView.findViewById(AppResources.IdRes.more_image_layout_container);

            // Avatar and name row both route to page code 1 with the author's user_id through the
            // account page router.
            userAvatarImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("user_id", mTopicContentBean.getData().getUser_id());
                    AccountManager.getInstance().getPageRouter()
                            .openPage(mActivity, 1, b);
                }
            });
            mRootView.findViewById(AppResources.IdRes.user_name_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("user_id", mTopicContentBean.getData().getUser_id());
                    AccountManager.getInstance().getPageRouter()
                            .openPage(mActivity, 1, b);
                }
            });

            // The avatar loads asynchronously; the other fields are set synchronously from the
            // bean.
            ImageLoader.getInstance().displayImage(mTopicContentBean.getData().getAvatar_url(), userAvatarImageView,
                    ImageDisplayOptions.avatarOptions, new DefaultImageLoadingListener());
            userNameTextView.setText(mTopicContentBean.getData().getUser_name());
            updateDateTextView.setText(TimeFormatUtil.formatTime(mTopicContentBean.getData().getPublish_time()));
            titleTextView.setText(mTopicContentBean.getData().getTitle());

            // The delete button shows for admins, and for logged-in users with user info whose
            // nickname equals the author name; in every other case it is hidden.
            if (AccountManager.getInstance().getSession().isAdmin()) {
                topicDeleButton.setVisibility(View.VISIBLE);
            } else {
                if (AccountManager.getInstance().getSession().isLoggedIn()) {
                    if (AccountManager.getInstance().getSession().hasUserInfo()
                            && AccountManager.getInstance().getSession().getUserInfo().getNickName()
                                    .equals(mTopicContentBean.getData().getUser_name())) {
                        topicDeleButton.setVisibility(View.VISIBLE);
                    } else {
                        topicDeleButton.setVisibility(View.GONE);
                    }

                } else {
                    topicDeleButton.setVisibility(View.GONE);
                }
            }
            // Tapping delete shows a confirm dialog with request code 1002; its positive answer
            // reaches onPositiveButtonClicked, which asks the host to delete.
            topicDeleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SimpleDialogFragment.Builder builder = SimpleDialogFragment
                            .createBuilder(mActivity, mActivity.getSupportFragmentManager())
                            .setTitle(AppResources.StringRes.dialog_tip_title)
                            .setMessage(AppResources.StringRes.del_topic)
                            .setPositiveButtonText(AppResources.StringRes.positive_del)
                            .setNegativeButtonText(AppResources.StringRes.negative_button).setRequestCode(1002).setTag("");
                    SimpleDialogFragment dialog = builder.create();
                    dialog.setButtonListener(TopicContent.this);
                    builder.show(dialog);

                }
            });
            // Jsoup.parse wraps the content in a full document. Only its first child node is
            // handed to HtmlUtils, which for an ordinary fragment is the html element holding head
            // and body.
            List<Node> childList = Jsoup.parse(mTopicContentBean.getData().getContent()).childNodes();
            // Starts from an empty group so iniHtmlUI still gets a non-null group when the
            // document has no child nodes.
            this.mHtmlBeanGroup = new HtmlBeanGroup();
            if (childList.size() > 0) {
                mHtmlBeanGroup = HtmlUtils.parserNode(true, childList.get(0), mHtmlBeanGroup, mActivity);
            }
            // The wifi flag is fixed to true here; it only feeds the scale calculation for images.
            iniHtmlUI(mHtmlBeanGroup, mTopicContentBean, moreContainerLayout, mActivity, true);
        }
    }

    /**
     * 处理弹出的dialog点击的tag事件
     *
     * @param requestCode
     * @param params
     */
    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        // Dispatches the positive button of the dialogs this class opens: 1002 is the delete
        // confirm, passed on to the host, and 1003 is the mobile-data download confirm, which goes
        // on to the quality picker.
        switch (requestCode) {
        case 1002:
            if (mTopicContentListener != null) {
                mTopicContentListener.onDeleteTopic();
            }
            break;
        case 1003:
            showDefiChoosePopup();
            break;
        default:
            break;
        }
    }

    /**
     * Cancelling either dialog needs no work; the dialog just closes.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {

    }

    /**
     * Neither dialog built here sets a neutral button, so nothing is handled.
     */
    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {

    }

    /**
     * 解析html，生成页面布局（核心方法）
     */
    public void iniHtmlUI(HtmlBeanGroup htmlBeanGroup, TopicContentBean topicContentBean,
            LinearLayout layoutContainer, Context context, boolean isWifiLoading) {

        // An empty group leaves the container untouched, not even made visible. Otherwise its
        // children are cleared first, so calling this again replaces the body instead of appending
        // to it.
        if (htmlBeanGroup.size() > 0) {
            layoutContainer.setVisibility(View.VISIBLE);
            int itemCount = htmlBeanGroup.size();
            layoutContainer.removeAllViews();

            for (int i = 0; i < itemCount; i++) {
                HtmlBean htmlBean = htmlBeanGroup.get(i);
                // Type codes map to builders: "1" is a formatted text run, "2" an image, "3" an
                // inline video, "4" embedded HTML in a WebView, and "5" a paragraph formatted by
                // HtmlUtils. Any other type is skipped.
                if ("1".equals(htmlBean.type))
                    buildTextView(context, htmlBean, layoutContainer);
                else if ("2".equals(htmlBean.type)) {
                    buildPhotoView(context, htmlBeanGroup, htmlBean, isWifiLoading, layoutContainer);
                } else if ("3".equals(htmlBean.type)) {
                    // Looks up the video by the item's dataId; a type "3" item with no matching
                    // video adds no view at all.
                    VideoBean videoBean = findVideoBean(htmlBean, i, topicContentBean.getData().getVideos());
                    if (videoBean == null) continue;
                    // Each matched video overwrites mVideoBean and mVideoFrameLayout, so with
                    // several videos the fields describe the last one.
                    mVideoBean = videoBean;
                    buildVideoView(context, htmlBean, layoutContainer);
                    // Must run after buildVideoView and after mVideoBean is set, since it looks up
                    // controls inside mVideoFrameLayout and reads the video's fields.
                    initPlayOperate(mVideoFrameLayout, topicContentBean.getData().getTitle());
                } else if ("4".equals(htmlBean.type)) {
                    buildFrameVideoView(context, htmlBean, layoutContainer);
                }else if ("5".equals(htmlBean.type)) {
                    buildParagView(context, htmlBean, layoutContainer);
                }
            }
        }
    }

    /**
     * Styles a TextView with the theme colour t_6 (falling back to the colour resource), 16sp text
     * and a 1.2 line-spacing multiplier. LinkMovementMethod makes its link spans clickable, and
     * those taps reach onHrefClick.
     */
    private void buildTextView(Context context, HtmlBean htmlBean, ViewGroup layoutContainer) {
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER;
        TextView textView = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(null, AppResources.ResStyleable.EvvenixTheme);
        textView.setTextColor(a.getColor(AppResources.ResStyleable.EvvenixTheme_t_6,
                context.getResources().getColor(AppResources.ResColor.t_6)));
        textView.setTextSize(16);
        textView.setLineSpacing(1.0f, 1.2f);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The TypedArray is recycled once the colour has been read; it is not used after this
        // point.
        a.recycle();

        formatHtml(textView, htmlBean.content);
        textView.setLayoutParams(params);
        layoutContainer.addView(textView, params);
    }
    /**
     * Same styling as buildTextView but without extra line spacing; the text is built by
     * HtmlUtils.formatHtml with this instance as its link listener.
     */
    private void buildParagView(Context context, HtmlBean htmlBean, ViewGroup layoutContainer) {
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT);
    	params.gravity = Gravity.LEFT | Gravity.CENTER;
    	TextView textView = new TextView(context);
    	TypedArray a = context.obtainStyledAttributes(null, AppResources.ResStyleable.EvvenixTheme);
    	textView.setTextColor(a.getColor(AppResources.ResStyleable.EvvenixTheme_t_6,
    			context.getResources().getColor(AppResources.ResColor.t_6)));
    	textView.setTextSize(16);
    	textView.setMovementMethod(LinkMovementMethod.getInstance());
    	a.recycle();
    	HtmlUtils.formatHtml(mActivity,this,textView,htmlBean);
    	textView.setLayoutParams(params);
    	layoutContainer.addView(textView, params);
    }
    /**
     * Inflates the mini-video layout with 12dp margins above and below and keeps it in
     * mVideoFrameLayout, so initPlayOperate can find its controls.
     */
    private void buildVideoView(Context context, HtmlBean htmlBean, ViewGroup layoutContainer) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = DensityUtil.dipToPx(context, 12);
        params.bottomMargin = DensityUtil.dipToPx(context, 12);
        mVideoFrameLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(AppResources.LayoutRes.topic_mini_video_layout, null);
        layoutContainer.addView(mVideoFrameLayout, params);
    }

    /**
     * Stacks a WebView showing the item's HTML under a 240dp-tall placeholder image. In a
     * FrameLayout later children draw on top, so the image is added second to cover the WebView.
     */
    private void buildFrameVideoView(Context context, HtmlBean htmlBean, ViewGroup layoutContainer) {
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = DensityUtil.dipToPx(context, 12);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        WebView webView = new WebView(context);
        HtmlUtils.setUpView(webView);
        // On GINGERBREAD the raw HTML goes through loadDataWithBaseURL; newer versions get it
        // Base64-encoded with an explicit utf-8 charset in the MIME type.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.GINGERBREAD)
        	webView.loadDataWithBaseURL(null,htmlBean.content, "text/html", "utf-8", null);
        else
        	webView.loadData(Base64.encodeToString(htmlBean.content.getBytes(), Base64.NO_PADDING),
        			"text/html; charset=utf-8", "base64");
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        imageParams.height = DensityUtil.dipToPx(context, 240);
        ImageView topicDetailImageView = new ImageView(context);
        topicDetailImageView.setBackgroundResource(AppResources.DrawableRes.bg_topic_video_default);
        topicDetailImageView.setLayoutParams(imageParams);

        frameLayout.addView(webView);
        frameLayout.addView(topicDetailImageView);
        layoutContainer.addView(frameLayout, params);
    }

    /**
     * Sizes the view from the item's declared pixel size before the image loads. If parsing fails,
     * scale stays at 1.5 and any dimension that was not parsed stays 0.
     */
    private void buildPhotoView(final Context context, final HtmlBeanGroup htmlBeanGroup, final HtmlBean htmlBean,
            boolean isWifiLoading, ViewGroup layoutContainer) {
        double layoutScale = 1.5;
        int imageWidth = 0;
        int imageHeight = 0;
        try {
            imageWidth = Integer.parseInt(htmlBean.image_width);
            imageHeight = Integer.parseInt(htmlBean.image_height);
            layoutScale = HtmlUtils.calculateScale(imageWidth, context, isWifiLoading);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT;
        // Wide images fill the parent width; others get a scaled width. For example, 300x200 with
        // a scale of 2.0 gives 600x400 px. Height is scaled the same way in both branches.
        if (imageWidth > ImageDisplayOptions.IMAGE_MAX_WIDTH) {
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = (int) (layoutScale * imageHeight);
        } else {
            params.width = (int) (imageWidth * layoutScale);
            params.height = (int) (layoutScale * imageHeight);
        }
        ImageView topicDetailImageView = new ImageView(context);
        topicDetailImageView.setScaleType(ImageView.ScaleType.MATRIX);

        // The failure placeholder is picked by width: at least IMAGE_MAX_WIDTH gives the large
        // one, above 200 the medium one, and otherwise the small one. A width exactly equal to
        // IMAGE_MAX_WIDTH gets the large placeholder but is sized by the else branch above.
        if (imageWidth >= ImageDisplayOptions.IMAGE_MAX_WIDTH) {
            topicDetailImageView.setBackgroundResource(AppResources.DrawableRes.max_global_default_failed);
        } else if (imageWidth > 200) {
            topicDetailImageView.setBackgroundResource(AppResources.DrawableRes.mid_global_default_failed);
        } else {
            topicDetailImageView.setBackgroundResource(AppResources.DrawableRes.small_global_default_failed);
        }

        params.topMargin = DensityUtil.dipToPx(context, 12);

        topicDetailImageView.setLayoutParams(params);
        topicDetailImageView.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(htmlBean.image_url, topicDetailImageView,
                ImageDisplayOptions.defaultOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // With a scale factor of 1 the new bitmap keeps the loaded size. It is set
                        // as the background drawable, which stretches to the view bounds, and the
                        // image bitmap is cleared so only the background shows.
                        final float SCALE_FACTOR = 1 * 1.00F;
                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.postScale(SCALE_FACTOR, SCALE_FACTOR);
                        Bitmap resizedBitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
                        BitmapDrawable bmpDrawable = new BitmapDrawable(resizedBitmap);
                        ((ImageView) view).setImageBitmap(null);
                        try {
                            ((ImageView) view).setBackgroundDrawable(bmpDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        // Finds the tapped image's index in the group's urls by URL equality (first match) and
        // opens the pager with the whole list and that index. An empty list or a URL that is not
        // found opens nothing, and context must be an Activity for the cast.
        topicDetailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putParcelableArrayList("key_urls", htmlBeanGroup.urls);
                if (htmlBeanGroup.urls.size() > 0) {
                    int currentPos = -1;
                    for (int i = 0; i < htmlBeanGroup.urls.size(); i++) {
                        if (htmlBean.image_url.equals(htmlBeanGroup.urls.get(i).getUrl())) {
                            currentPos = i;
                            break;
                        }
                    }
                    if (currentPos != -1) {
                        new UrlsBean().setUrl(htmlBean.image_url);
                        b.putInt("key_current_pos", currentPos);
                        ActivityLauncher.startActivity((Activity) context, ImagePagerActivity.class, b);
                    }
                }
            }
        });
        layoutContainer.addView(topicDetailImageView, params);
    }

    /**
     * Wires the controls inside the inflated video block to mVideoBean, which must be non-null
     * here, and then notifies the host.
     */
    private void initPlayOperate(View view, String title) {
        playBtn = (ImageButton) view.findViewById(AppResources.IdRes.init_mediacontroller_play_play);
        initImageView = (ImageView) view.findViewById(AppResources.IdRes.small_init_layout);
        TextView timeTextView = (TextView) view.findViewById(AppResources.IdRes.time);
        ImageView offDownloadView = (ImageView) view.findViewById(AppResources.IdRes.download);
        ImageView downloadManageView = (ImageView) view.findViewById(AppResources.IdRes.download_manage);
        TextView aiPaiPlayButton = (TextView) view.findViewById(AppResources.IdRes.aipai_play);
        String durationStr = mVideoBean.getVideo_length();
        String sourceSite = mVideoBean.getSource_site();

        // The length is parsed as a double and truncated; for example, "125.7" becomes 125
        // seconds. An empty, non-numeric or zero length leaves the time label unset.
        long seconds = 0;
        try {
            if (!TextUtils.isEmpty(durationStr)) {
                seconds = (long) Double.parseDouble(durationStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (seconds > 0)
            timeTextView.setText("时长:" + TimeFormatUtil.formatDuration((int) seconds));

        ActivityTracker.track(mActivity);
        // Without a network the tap only shows a toast. Otherwise it goes on only when
        // VideoDownloadInfoManager.deleteTaskData returns false for this video id. On wifi the
        // quality picker opens directly; on other networks a confirm dialog with request code 1003
        // comes first.
        offDownloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                    ToastUtil.showToast(mActivity, "网络连接异常，请检查您的网络连接");
                    return;
                }
                if (mVideoBean != null && !VideoDownloadInfoManager.getInstance().deleteTaskData(mVideoBean.getId())) {
                    if ("wifi".equals(NetworkUtil.getNetworkType(mActivity))) {
                        showDefiChoosePopup();
                    } else {
                        SimpleDialogFragment.Builder builder = SimpleDialogFragment
                                .createBuilder(mActivity, mActivity.getSupportFragmentManager()).setTitle(AppResources.StringRes.dialog_tip_title)
                                .setMessage("在非wifi环境下载视频，会耗费您一定流量，是否继续？")
                                .setPositiveButtonText(AppResources.StringRes.positive_button).setNegativeButtonText(AppResources.StringRes.negative_button).setRequestCode(1003);
                        SimpleDialogFragment dialog = builder.create();
                        dialog.setButtonListener(TopicContent.this);
                        builder.show(dialog);
                    }
                }
            }
        });

        // Opens the download manager folder screen.
        downloadManageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.startActivity(mActivity, VideoDownloadManagerFolderActivity.class);
            }
        });

        String imageUrl = mVideoBean.getImage_url();

        // The play button is revealed only after the cover loads and the host reports no active
        // video view, so it does not appear over a running player.
        ImageLoader.getInstance().displayImage(imageUrl, initImageView,
                ImageDisplayOptions.videoCoverOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (mTopicContentListener != null && !mTopicContentListener.checkVideoView())
                            playBtn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

        // Passes the cover's y position in window coordinates so the host can place its player
        // over the cover.
        playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mTopicContentListener) {
                    int location[] = new int[2];
                    initImageView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                    mTopicContentListener.onPlayClick(location[1]);
                }
            }
        });
        // For the one source site named in this literal, an extra button opens the video's source
        // URL and title in WebPlayActivity; for other sites the button is hidden.
        if ("爱拍".equals(sourceSite)) {
            aiPaiPlayButton.setVisibility(View.VISIBLE);
            aiPaiPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String videoUrl = mVideoBean.getSource_url();
                    Intent intent = new Intent(mActivity, WebPlayActivity.class);
                    intent.putExtra("url", videoUrl);
                    intent.putExtra("VIEWTEMPLET_PARAM_TITLE", mVideoBean.getTitle());
                    ActivityLauncher.startActivity(mActivity, intent);
                }
            });
        } else {
            aiPaiPlayButton.setVisibility(View.GONE);
        }
        // If the host already has a video view active, the blank layout replaces the cover right
        // away, matching showVideoPlaying.
        if (mTopicContentListener != null && mTopicContentListener.checkVideoView()) {
            view.findViewById(AppResources.IdRes.video_playing_blank_layout).setVisibility(View.VISIBLE);
            initImageView.setVisibility(View.GONE);
        }
        // The host is notified last, once every control is wired.
        if (mTopicContentListener != null) {
            mTopicContentListener.onVideoInit(mVideoBean, title);
        }
    }

    /**
     * Lists a download label only for each quality whose URL is non-empty, in the order shd, hd,
     * sd. The picker may therefore be shorter than three entries, and it is still shown when all
     * three URLs are empty.
     */
    public void showDefiChoosePopup() {

        final List<Object> listDefi = new ArrayList<Object>();
        final String shdUrl = mVideoBean.getVideo_urls().getShd();
        final String hdUrl = mVideoBean.getVideo_urls().getHd();
        final String sdUrl = mVideoBean.getVideo_urls().getSd();
        // An empty typed array passed to toArray makes it return a String[] sized to the list.
        String[] temp = new String[] {};

        if (null != shdUrl && !shdUrl.equals("")) {
            listDefi.add("超清下载");
        }
        if (null != hdUrl && !hdUrl.equals("")) {
            listDefi.add("高清下载");
        }
        if (null != sdUrl && !sdUrl.equals("")) {
            listDefi.add("标清下载");
        }
        ListDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager()).setItems(listDefi.toArray(temp))
                .setTitle(AppResources.StringRes.dialog_video_download_tips).setNegativeButtonText(AppResources.StringRes.negative_button)
                .setListener(new ListDialogListener() {

                    @Override
                    public void onListItemSelected(String tag, int which, int position) {
                        String defiUrl = "";
                        String defi_s = "";
                        String defi = "";
                        String videoSize = "";
                        // The choice is matched by label text, not by position, because positions
                        // shift when a quality is missing. For example, with shd empty the list
                        // holds the hd and sd labels, so which 1 selects sd.
                        if ("超清下载".equals(listDefi.get(which))) {
                            defiUrl = shdUrl;
                            defi_s = mVideoBean.getId() + "_shd";
                            defi = "shd";
                            videoSize = mVideoBean.getVideo_sizes().getShd();
                        } else if ("高清下载".equals(listDefi.get(which))) {
                            defiUrl = hdUrl;
                            defi_s = mVideoBean.getId() + "_hd";
                            defi = "hd";
                            videoSize = mVideoBean.getVideo_sizes().getHd();
                        } 
                        else if ("标清下载".equals(listDefi.get(which))) {
                            defiUrl = sdUrl;
                            defi_s = mVideoBean.getId() + "_sd";
                            defi = "sd";
                            videoSize = mVideoBean.getVideo_sizes().getSd();
                        }
                        // If no label matched, all arguments are empty strings and offlineVideo
                        // stops at its empty-URL toast. Otherwise the item id gets a quality
                        // suffix, e.g. id "42" with hd gives "42_hd".
                        offlineVideo(defiUrl, defi_s, videoSize, defi);
                    }

                    // Listener hook required by ListDialogListener; no action is needed here.
                    @Override
                    public void a(int position) {

                    }
                }).show();
    }

    /**
     * 在清晰度选择后，下载视频
     *
     * @param videoUrl 视频Url
     */
    protected void offlineVideo(String videoUrl, String videoId, String videoSize, String quality) {
        // Does nothing when mVideoBean is null, and shows a toast and stops when the URL is empty.
        int size = 0;
        if (null != mVideoBean) {
            if (TextUtils.isEmpty(videoUrl)) {
                ToastUtil.showToast(mActivity, "该文件下载失效，请稍后重试或通过意见反馈联系我们。");
                return;
            }
            DownloadItem item = new DownloadItem();
            item.title = mVideoBean.getTitle();
            item.itemId = mVideoBean.getId();
            if (!TextUtils.isEmpty(quality)) {
                item.setQuality(quality);
            }
            // The format is picked by substring: "m3u8" gives 1 and "mp4" gives 0. A URL with
            // neither keeps the DownloadItem default, and "m3u8" is checked first.
            if (videoUrl.contains("m3u8")) {
                item.videoFormat = 1;
            } else if (videoUrl.contains("mp4")) {
                item.videoFormat = 0;
            }
            // A size that is not numeric leaves size at 0.
            try {
                if (!TextUtils.isEmpty(videoSize)) {
                    size = Integer.parseInt(videoSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The declared size is stored only when it is non-zero and the format is not 0; for
            // example, an m3u8 URL with size "1048576" stores 1048576.
            if (size != 0 && item.videoFormat != 0) {
                item.fileSize = size;
            }
            item.url = videoUrl;
            item.imageUrl = mVideoBean.getImage_url();
            item.type = 2;
            // The item is registered before the download starts. This instance is passed as the
            // DownloadLimitListener, so limit problems come back through the onLimit callbacks,
            // and the toast below is shown regardless.
            DownloadManager.INSTANCE.addItem(item);
            DownloadManager.INSTANCE.startDownload(item, this, true);
            ToastUtil.showToast(mActivity, "视频已离线，请到离线列表查看");
        }
    }

    /**
     * Scans the whole list comparing the item's dataId with each video id and keeps the last
     * match; returns null for an empty list or no match.
     */
    private VideoBean findVideoBean(HtmlBean htmlBean, int position, ArrayList<VideoBean> videoBeans) {
        VideoBean youku = null;
        if (videoBeans.size() > 0) {
            for (int j = 0; j < videoBeans.size(); j++) {
                if (htmlBean.dataId.equals(videoBeans.get(j).getId())) {
                    youku = videoBeans.get(j);
                }
            }
        }
        return youku;
    }

    /**
     * Uses the format option from the account's HTML config and registers this instance to receive
     * link taps.
     */
    private void formatHtml(TextView textView, String htmlText) {
        textView.setText(HtmlTextFormatter.format(mActivity, htmlText, this,
                AccountManager.getInstance().getHtmlConfig().getFormatOption()));
    }

    /**
     * Routes a tapped link by its type; an empty type or any type not listed here does nothing.
     * "url" goes to router page 2 with the url, "topic" to TopicDetailActivity with topic_id,
     * "subject" to page 103, and "user" to page 1 with the data id.
     */
    @Override
    public void onHrefClick(String url, String dataId, String type) {
        if (!TextUtils.isEmpty(type)) {
            Bundle b = new Bundle();
            if ("url".equals(type)) {
                b.putString("url", url);
                AccountManager.getInstance().getPageRouter()
                        .openPage(mActivity, 2, b);
            } else if ("topic".equals(type)) {
                b.putString("topic_id", dataId);
                ActivityLauncher.startActivity(mActivity, TopicDetailActivity.class, b);
            } else if ("subject".equals(type)) {
                b.putString("VIEWTEMPLET_PARAM_ID", dataId);
                AccountManager.getInstance().getPageRouter()
                        .openPage(mActivity, 103, b);
            } else if ("user".equals(type)) {
                b.putString("user_id", dataId);
                AccountManager.getInstance().getPageRouter()
                        .openPage(mActivity, 1, b);
            } else if ("image".equals(type)) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("key_urls", mHtmlBeanGroup.urls);
                if (mHtmlBeanGroup.urls.size() > 0) {
                    int currentPos = -1;
                    for (int i = 0; i < mHtmlBeanGroup.urls.size(); i++) {
                        if (url.equals(mHtmlBeanGroup.urls.get(i).getUrl())) {
                            currentPos = i;
                            break;
                        }
                    }
                    if (currentPos != -1) {
                        new UrlsBean().setUrl(url);
                        bundle.putInt("key_current_pos", currentPos);
                        ActivityLauncher.startActivity(mActivity, ImagePagerActivity.class, bundle);
                    }
                }
            }
        }
    }

    /**
     * Limit callbacks from DownloadManager for the item started in offlineVideo; each one only
     * shows a toast.
     */
    @Override
    public void onLimitNotWifi(DownloadItem item) {
        ToastUtil.showToast(mActivity, "onLimitNotWifi");
    }

    @Override
    public void onLimitStorageLow(DownloadItem item) {
        ToastUtil.showToast(mActivity, "存储空间不足");
    }

    @Override
    public void onLimitNetworkDisconnect(DownloadItem item) {
        ToastUtil.showToast(mActivity, "网络连接异常");
    }

    /**
     * Callbacks the host screen implements. checkVideoView reports whether a video view is active
     * and decides the cover and play-button state; onVideoInit is called once for each video item
     * built.
     */
    public interface TopicContentListener {
        boolean checkVideoView();

        void onDeleteTopic();

        void onPlayClick(int locationY);

        void onVideoInit(VideoBean videoBean, String title);
    }

}
