/*
 * Flattens a jsoup node tree into an HtmlBeanGroup of typed HtmlBean entries, then builds Android
 * views from that group. parserNode walks child nodes, descending through html, head and body, and
 * emits type "1" text, "2" image, "3" video placeholder, "4" iframe markup and "5"
 * paragraph-with-inline-images entries. While walking, it also adds the URLs of images larger than
 * the preview minimum to the group's urls list. iniHtmlUI reads the same group to fill a
 * LinearLayout, and the urls list drives the image pager that opens when an image is tapped.
 * formatHtml with TopicImageGetter renders a type "5" entry into one TextView. calculateScale and
 * getImageBounds size images, and setUpView configures the web views.
 */
package com.evvenix.module.sns.topic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.UrlsBean;
import com.evvenix.ImageDisplayOptions;
import com.evvenix.module.sns.AppResources;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.module.sns.topic.bean.HtmlBean;
import com.evvenix.module.sns.topic.bean.HtmlBeanGroup;
import com.evvenix.module.sns.topic.listener.CommentActionListener;
import com.evvenix.support.component.html.OnHrefClickListener;
import com.evvenix.support.component.html.HtmlParser;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtil;
import org.jsoup.nodes.TextNode;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析相关utils
 */
public class HtmlUtils {
    /**
     * Tag names compared against Node.nodeName() in parserNode.
     */
    private static String TAG_BR = "br";
    private static String TAG_IFRAME = "iframe";
    private static String TAG_IMG = "img";

    private static String TAG_HTML = "html";
    private static String TAG_HEAD = "head";
    private static String TAG_BODY = "body";
    private static String TAG_B = "b";// <b>标签，加粗样式
    private static String TAG_P = "p";// <p>标签，段落

    /**
     * 解析所有的标签
     */
    public static HtmlBeanGroup parserNode(boolean inlineImage, Node node, HtmlBeanGroup list, Context context) {
        // Only direct children are examined. Elements with a tag name not listed in the branches
        // below, such as div or span, produce no entries, and neither do their descendants.
        for (Node oneNode : node.childNodes()) {
            if (oneNode instanceof TextNode) {
                // 文本标签如：<div>content</div>,其中content就是文本标签
                String content = ((TextNode) oneNode).text();
                HtmlBean htmlBean = new HtmlBean();
                htmlBean.content = content;
                htmlBean.type = "1";
                // Whitespace-only text nodes are dropped, but a kept entry stores the text
                // untrimmed.
                if (!TextUtils.isEmpty(htmlBean.content.trim())) list.add(htmlBean);

            } else if (oneNode instanceof Element) {
                if (TAG_BODY.equals(oneNode.nodeName())) {//解析body标签
                    parserNode(inlineImage, oneNode, list, context);
                } else if (TAG_BR.equals(oneNode.nodeName())) {
                } else if (TAG_IMG.equals(oneNode.nodeName())) {// 图片标签

                    String dataId = ((Element) oneNode).attr("data-id");
                    String dataType = ((Element) oneNode).attr("data-type");// data-type

                    HtmlBean htmlBean;
                    // An img counts as a picture unless it has a non-empty data-id and a data-type
                    // equal to "video" ignoring case. For example, data-type="VIDEO" with no
                    // data-id still becomes type "2".
                    if (TextUtils.isEmpty(dataId) || !dataType.equalsIgnoreCase("video")) {//非视频时按图片处理
                        htmlBean = new HtmlBean();
                        htmlBean.type = "2";
                        htmlBean.image_url = ((Element) oneNode).attr("src");
                        htmlBean.image_width = ((Element) oneNode).attr("width");
                        htmlBean.image_height = ((Element) oneNode).attr("height");
                        //将URL字段加入到urls集合中，提供给图片查看使用
                        UrlsBean comment_urlsbean = new UrlsBean();
                        comment_urlsbean.setUrl(htmlBean.image_url);

                        // Only images whose width and height both exceed IMAGE_PREVIEW_MIN_SIZE
                        // enter list.urls, but the bean itself is added at the end regardless. For
                        // example, width="640" height="auto" leaves height 0 after the failed
                        // parse, so the URL is not collected.
                        if (!TextUtils.isEmpty(htmlBean.image_width) && !TextUtils.isEmpty(htmlBean.image_height)) {
                            int width = 0;
                            int height = 0;
                            try {
                                width = Integer.parseInt(htmlBean.image_width);
                                height = Integer.parseInt(htmlBean.image_height);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (width > ImageDisplayOptions.IMAGE_PREVIEW_MIN_SIZE && height > ImageDisplayOptions.IMAGE_PREVIEW_MIN_SIZE) list.urls.add(comment_urlsbean);
                        }
                    } else {
                        // A video placeholder carries only its size and data-id; no src is read.
                        htmlBean = new HtmlBean();//创建htmlBean对象
                        htmlBean.type = "3";
                        htmlBean.image_width = ((Element) oneNode).attr("width");
                        htmlBean.image_height = ((Element) oneNode).attr("height");
                        htmlBean.dataId = dataId;
                    }
                    list.add(htmlBean);//将htmlBean加入到listGroup中
                } else if (TAG_HTML.equals(oneNode.nodeName())) {// html标签
                    parserNode(inlineImage, oneNode, list, context);
                } else if (TAG_HEAD.equals(oneNode.nodeName())) {// head标签
                    parserNode(inlineImage, oneNode, list, context);
                } else if (TAG_P.equals(oneNode.nodeName())) {// P标签
                    // In inline mode each p yields exactly one entry. That entry is a type "5"
                    // bean holding the paragraph's inner HTML and its img children, or, if any
                    // child element is a video, only a type "3" bean and none of the paragraph's
                    // text.
                    if (inlineImage) {
                        boolean bVideo = false;
                        ArrayList<HtmlBean.ImageBean> images = new ArrayList<HtmlBean.ImageBean>();
                        // children() lists element children only, so an img nested inside a link
                        // or span inside the p is not collected here.
                        for (Element child : ((Element) oneNode).children()) {
                            String dataId = child.attr("data-id");
                            String dataType = child.attr("data-type");
                            // The video test applies to every child element, not just img, so any
                            // child with data-id and data-type="video" turns the paragraph into a
                            // video entry.
                            if (TextUtils.isEmpty(dataId) || !dataType.equalsIgnoreCase("video")) {
                                if (TAG_IMG.equals(child.nodeName())) {
                                    HtmlBean.ImageBean bean = new HtmlBean.ImageBean();
                                    bean.url = child.attr("src");
                                    bean.width = child.attr("width");
                                    bean.height = child.attr("height");
                                    images.add(bean);
                                    // A missing width or height attribute parses as "" and throws,
                                    // so the image stays in images for inline rendering but is not
                                    // offered to the pager.
                                    try {
                                        int width = Integer.parseInt(bean.width);
                                        int height = Integer.parseInt(bean.height);
                                        if (width > ImageDisplayOptions.IMAGE_PREVIEW_MIN_SIZE
                                                && height > ImageDisplayOptions.IMAGE_PREVIEW_MIN_SIZE) {
                                            UrlsBean comment_urlsbean = new UrlsBean();
                                            comment_urlsbean.setUrl(bean.url);
                                            list.urls.add(comment_urlsbean);
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                bVideo = true;
                                HtmlBean videoInfo = new HtmlBean();
                                videoInfo.type = "3";
                                videoInfo.image_width = child.attr("width");
                                videoInfo.image_height = child.attr("height");
                                videoInfo.dataId = dataId;
                                list.add(videoInfo);
                                // Scanning stops at the first video. URLs of images seen before it
                                // remain in list.urls.
                                break;
                            }
                        }

                        if (!bVideo) {
                            String content = ((Element) oneNode).html();
                            HtmlBean htmlBean = new HtmlBean();
                            htmlBean.content = content;
                            htmlBean.type = "5";
                            htmlBean.images = images;
                            list.add(htmlBean);
                        }

                    } else {
                        // Without inline mode, the paragraph is classified by its first element
                        // child only.
                        String name = "";
                        if (((Element) oneNode).children().size() > 0) name = ((Element) oneNode).child(0).nodeName();
                        if (TAG_IMG.equals(name)) {// 解析图片
                            // Recursing into the p emits its text nodes as type "1" and its img
                            // elements as separate type "2" entries.
                            parserNode(inlineImage, oneNode, list, context);
                        } else if (TAG_IFRAME.equals(name)) {
                            Element iframe = ((Element) oneNode).child(0);// 解析视频

                            // Requires the context to be an Activity; any other Context throws
                            // ClassCastException at this cast.
                            int maxWdif = DensityUtil.getScreenWidth((Activity) context) - 60;
                            String video_width = iframe.attr("width");
                            String video_height = iframe.attr("height");

                            int width = 0;
                            int height = 0;
                            try {
                                width = Integer.parseInt(video_width);
                                height = Integer.parseInt(video_height);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // These attribute changes are written into the parsed document itself,
                            // so the serialized HTML below contains width 100% and height 240.
                            iframe.attr("width", "100%");
                            iframe.attr("height", "240");
                            HtmlBean htmlBean = new HtmlBean();
                            // Serializes the whole paragraph, including any siblings of the
                            // iframe.
                            htmlBean.content = iframe.parent().outerHtml();
                            htmlBean.type = "4";
                            list.add(htmlBean);
                        } else {
                            // Stores the paragraph's full outer HTML, tags included, for
                            // HtmlParser to render. A p with no child nodes at all is skipped.
                            if (((Element) oneNode).childNodes().size() > 0) {
                                String content = ((Element) oneNode).outerHtml();

                                HtmlBean htmlBean = new HtmlBean();
                                htmlBean.content = content;
                                htmlBean.type = "1";
                                list.add(htmlBean);
                            }
                        }
                    }
                }
            }
        }
        // Returns the same group that was passed in, so recursive calls and callers accumulate
        // into one list.
        return list;
    }

    /**
     * 格式化字符串
     */
    public static void formatHtml(final Activity activity, final OnHrefClickListener hrefClickListener,
                                  final TextView textView, final HtmlBean htmlBean) {

        // The getter shares htmlBean.images, so drawables assigned in the callbacks below become
        // visible to it on the next render.
        TopicImageGetter getter = new TopicImageGetter(htmlBean.images);
        // The first render has no image getter, so the text shows at once, before any image has
        // loaded.
        textView.setText(HtmlParser.fromHtml(activity, htmlBean.content, hrefClickListener, AccountManager.getInstance()
                .getSession().getUserId()));
        // htmlBean.images must not be null because it is iterated directly; parserNode fills it
        // only on type "5" beans.
        for (final HtmlBean.ImageBean image : htmlBean.images) {
            // This ImageView is never attached to a layout; it only serves as the load target.
            final ImageView imageView = new ImageView(activity);
            ImageLoader.getInstance().displayImage(image.url, imageView, ImageDisplayOptions.defaultOptions,
                    new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // load success
                            try {
                                // If either dimension fails to parse, this image gets no drawable
                                // and is not re-rendered, so TopicImageGetter keeps returning null
                                // for it.
                                int width = Integer.parseInt(image.width);
                                int height = Integer.parseInt(image.height);
                                imageView.setImageBitmap(null);
                                image.drawable = new BitmapDrawable(activity.getResources(), loadedImage);
                                image.drawable.setBounds(getImageBounds(activity, width, height));
                                // The whole text is rebuilt after every completed load, so n
                                // images cause up to n + 1 setText calls. Images that are still
                                // loading come back null from the getter.
                                textView.setText(HtmlParser.fromHtml(activity, htmlBean.content, getter,
                                        hrefClickListener,
                                        AccountManager.getInstance().getSession().getUserId()));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // load fail
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
    }

    /**
     * 初始化所以控件,画面的UI控件初始化
     */
    public static void iniHtmlUI(final HtmlBeanGroup listGroup, LinearLayout layout,
                                 final Context context, final boolean isOriginator,
                                 final CommentActionListener listener, final int position) {
        // An empty group leaves the layout untouched: it is neither cleared nor hidden.
        if (listGroup.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            int count = listGroup.size();
            View view = null;
            LayoutParams layoutParams = null;
            // Clearing before rebuilding keeps a reused layout from stacking the views of earlier
            // calls.
            layout.removeAllViews();
            for (int i = 0; i < count; i++) {
                // Reset so that entry types with no branch here (type "4", type "5" or unknown)
                // are skipped at the null check below.
                view = null;

                final HtmlBean htmlBean = listGroup.get(i);

                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                if ("1".equals(htmlBean.type)) {
                    layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    view = new TextView(context);
                    // Reads the theme's t_6 colour, falling back to the t_6 colour resource. The
                    // TypedArray must be recycled after use.
                    TypedArray a = context.obtainStyledAttributes(null, AppResources.ResStyleable.EvvenixTheme);
                    int color = a.getColor(AppResources.ResStyleable.EvvenixTheme_t_6,
                            context.getResources().getColor(AppResources.ResColor.t_6));
                    a.recycle();
                    ((TextView) view).setTextColor(color);
                    ((TextView) view).setTextSize(16);
                    ((TextView) view).setLineSpacing(1f, 1.2f);
                    ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
                    ((TextView) view).setText(HtmlParser.fromHtml(context, htmlBean.content, null,
                            AccountManager.getInstance().getSession().getUserId()));
                    if (listener != null) {
                        ((TextView) view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Every text view in this layout reports the same caller-supplied
                                // position.
                                listener.onCommentItemClick(position);
                            }
                        });
                        ((TextView) view).setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                listener.onCommentItemLongClick(position);
                                // Returning false leaves the long press unconsumed, so the view's
                                // normal click handling can still run and onCommentItemClick may
                                // also fire.
                                return false;
                            }
                        });
                    }
                    view.setLayoutParams(layoutParams);
                } else if ("2".equals(htmlBean.type)) {

                    // Fallbacks if parsing fails. For example, width="300" height="" keeps width
                    // 300 and height 0, and scale stays 1.5 because calculateScale is never
                    // reached.
                    int width = 0;
                    int height = 0;
                    double scale = 1.5;

                    try {
                        width = Integer.parseInt(htmlBean.image_width);
                        height = Integer.parseInt(htmlBean.image_height);
                        scale = calculateScale(width, context, isOriginator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.FILL_PARENT);
                    layoutParams.gravity = Gravity.LEFT;

                    // An image wider than IMAGE_MAX_WIDTH fills the parent width and scales only
                    // its height. Narrower images scale both sides by the same factor.
                    if (width > ImageDisplayOptions.IMAGE_MAX_WIDTH) {
                        layoutParams.width = LayoutParams.FILL_PARENT;
                        layoutParams.height = (int) (height * scale);
                    } else {
                        layoutParams.width = (int) (width * scale);
                        layoutParams.height = (int) (height * scale);
                    }

                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ScaleType.MATRIX);
                    // Uses >= where the sizing above uses >, so an image exactly IMAGE_MAX_WIDTH
                    // wide is sized by the narrow branch but gets the largest placeholder.
                    if (width >= ImageDisplayOptions.IMAGE_MAX_WIDTH) {
                        imageView
                                .setBackgroundResource(AppResources.DrawableRes.max_global_default_failed);
                    } else if (width > 200) {
                        imageView
                                .setBackgroundResource(AppResources.DrawableRes.mid_global_default_failed);
                    } else {
                        imageView
                                .setBackgroundResource(AppResources.DrawableRes.small_global_default_failed);
                    }

                    layoutParams.topMargin = DensityUtil.dipToPx(context, 12);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setImageBitmap(null);
                    ImageLoader.getInstance().displayImage(htmlBean.image_url, imageView, ImageDisplayOptions.defaultOptions,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                @Override
                                public void onLoadingCancelled(String imageUrl, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // load success
                                    int bitW = loadedImage.getWidth();
                                    int bitH = loadedImage.getHeight();
                                    Matrix matrix = new Matrix();
                                    float scaleW = 1.0f * 1.0f;
                                    float scaleH = 1.0f * 1.0f;
                                    matrix.postScale(scaleW, scaleH); // 长和宽放大缩小的比例
                                    Bitmap resizeBmp = Bitmap.createBitmap(loadedImage, 0, 0, bitW,
                                            bitH, matrix, true);

                                    // The loaded bitmap replaces the placeholder as the
                                    // background, so it stretches to the layout size computed
                                    // above, not to its own size.
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resizeBmp);
                                    ImageView v = (ImageView) view;
                                    v.setImageBitmap(null);
                                    try {
                                        v.setBackgroundDrawable(bitmapDrawable);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }
                            });

                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Bundle bundle = new Bundle();
                            // The pager receives the whole urls list and starts at this image's
                            // index. The first matching URL wins, so with duplicate URLs it opens
                            // at the earliest copy.
                            bundle.putParcelableArrayList("key_urls", listGroup.urls);
                            int current_pos = -1;
                            if (listGroup.urls.size() > 0) {
                                for (int i = 0; i < listGroup.urls.size(); i++) {
                                    if (htmlBean.image_url.equals(listGroup.urls.get(i).getUrl())) {
                                        current_pos = i;
                                        break;
                                    }
                                }
                                // An image absent from urls, for example one not above the preview
                                // minimum on both sides, opens nothing when tapped.
                                if (current_pos != -1) {
                                    UrlsBean comment_urlsbean = new UrlsBean();
                                    comment_urlsbean.setUrl(htmlBean.image_url);
                                    bundle.putInt("key_current_pos", current_pos);
                                    // The context must be an Activity for this cast.
                                    ActivityLauncher.startActivity((Activity) context,
                                            ImagePagerActivity.class, bundle);
                                }
                            }

                        }
                    });
                    view = imageView;

                } else if ("3".equals(htmlBean.type)) {
                    // The cover image is added after the WebView, so it is drawn on top of it. It
                    // is 240dp tall and full width.
                    FrameLayout frame = new FrameLayout(context);
                    layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    // Raw pixels, not dp.
                    layoutParams.topMargin = 10;
                    layoutParams.width = LayoutParams.FILL_PARENT;
                    layoutParams.height = LayoutParams.WRAP_CONTENT;

                    WebView webView = new WebView(context);
                    setUpView(webView);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD) {
                        webView.loadDataWithBaseURL(null, htmlBean.content, "text/html", "utf-8",
                                null);
                    } else {
                        webView.loadData(htmlBean.content, "text/html", "utf-8");
                    }

                    LayoutParams coverParams = new LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.FILL_PARENT);
                    coverParams.width = LayoutParams.FILL_PARENT;
                    coverParams.height = DensityUtil.dipToPx(context, 240f);
                    ImageView coverView = new ImageView(context);

                    coverView.setBackgroundResource(AppResources.DrawableRes.bg_topic_video_default);
                    coverView.setLayoutParams(coverParams);

                    frame.addView(webView);
                    frame.addView(coverView);

                    view = frame;

                } else if ("4".equals(htmlBean.type)) {
                }
                if (view == null) continue;

                // For type "3" the params passed here are the frame's, replacing those set on
                // nothing else.
                layout.addView(view, layoutParams);
            }
        }
    }

    /**
     * 获取矩形区域
     */
    public static Rect getImageBounds(Activity activity, int width, int height) {
        // The maximum width is the screen width minus 15dp on each side. width and height are
        // taken as dp.
        int maxWidth = DensityUtil.getScreenWidth(activity) - DensityUtil.dipToPx(activity, 15f) * 2;

        int boundsWidth = DensityUtil.dipToPx(activity, width);
        int boundsHeight = DensityUtil.dipToPx(activity, height);
        // Oversized bounds keep the aspect ratio using integer math. For example, with a 1080px
        // screen and 2x density, maxWidth is 1020, and 600x300dp becomes 1200x600px, which shrinks
        // to 1020x510.
        if (boundsWidth > maxWidth) {
            boundsHeight = maxWidth * height / width;
            boundsWidth = maxWidth;
        }

        return new Rect(0, 0, boundsWidth, boundsHeight);
    }

    /**
     * 计算比例
     */
    public static double calculateScale(int width, Context context, boolean isOriginator) {
        double scale;
        // The horizontal padding taken from the screen width is 25dp for the originator and 60dp
        // otherwise.
        int pending = DensityUtil.dipToPx(context, 25);
        if (!isOriginator) {
            pending = DensityUtil.dipToPx(context, 60);
        }
        int max = ImageDisplayOptions.IMAGE_MAX_WIDTH;

        if (width > max) {
            // This is the available width divided by the image width, truncated to one decimal and
            // capped at 3.0. For example, 1030px available and width 800 gives floor(12.875) / 10
            // = 1.2.
            scale = Math.floor((DensityUtil.getScreenWidth((Activity) context) - pending) * 1000 / (width * 100.0)) / 10;
            if (scale > 3.0) {
                scale = 3.0;
            }
        } else {
            // firstScale is the same screen-fit ratio. secondScale is floor(width * 10 / max), and
            // the product / 10 is rounded half-up to one decimal. For example, with max 600 and
            // 1030px available, width 300 gives 3.4 * 5 / 10 = 1.7, and width 50 gives secondScale
            // 0, so the result becomes 1.5.
            double firstScale = Math.floor((DensityUtil.getScreenWidth((Activity) context) - pending) * 1000 / (width * 100.0)) / 10;
            double secondScale = Math.floor(width * 1000 / (max * 100.0));
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            scale = Double.parseDouble(decimalFormat.format(firstScale * secondScale / 10));
            if (scale < 1.0) {
                scale = 1.5;
            }
        }
        return scale;
    }

    /**
     * Resolves img sources against the images of one HtmlBean, matching by URL and ignoring case.
     * It returns the stored drawable, which stays null until formatHtml's load callback sets it,
     * or null when no URL matches. viewType and textSize are not used.
     */
    public static class TopicImageGetter implements HtmlParser.ImageGetter {
        private List<HtmlBean.ImageBean> images;

        public TopicImageGetter(List<HtmlBean.ImageBean> images) {
            this.images = images;
        }

        @Override
        public Drawable getDrawable(String source, int viewType, int textSize) {
            if (images == null) return null;
            for (HtmlBean.ImageBean bean : images) {
                if (source.equalsIgnoreCase(bean.url)) return bean.drawable;
            }
            return null;
        }
    }

    /**
     * 配置WebView
     */
    public static void setUpView(WebView webView) {
        // Scrollbars are drawn over the content inside the padding, so they take no layout width.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //禁止使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings mSettings = webView.getSettings();
        // Built-in zoom controls are switched on while setSupportZoom(false) is also set.
        mSettings.setBuiltInZoomControls(true);
        mSettings.setSupportZoom(false);

        webView.getSettings().setJavaScriptEnabled(true);//支持javascript
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setPluginState(PluginState.ON);//支持插件
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //网页中的连接不会跳出webview
                return false;//true表示此事件在此被处理，不需要再广播
            }
        });
    }

}
