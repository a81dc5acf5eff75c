package com.evvenix;

import android.content.Context;

import com.evvenix.res.R;
import com.evvenix.support.component.util.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The image loader's display options for each kind of picture, and the size limits of topic
 * text and pictures.
 */
public final class ImageDisplayOptions {

    /** Longest topic title the send screen keeps, in characters. */
    public static final int TITLE_MAX_LENGTH = 30;
    /** Longest topic text the send screen keeps, in characters. */
    public static final int CONTENT_MAX_LENGTH = 2000;
    /** Width in px above which a body picture fills the row; also bounds uploaded pictures. */
    public static final int IMAGE_MAX_WIDTH = 480;
    /** Height in px that bounds uploaded pictures. */
    public static final int IMAGE_MAX_HEIGHT = 800;
    /** Pictures larger than this in both sides, in px, can be opened in the picture viewer. */
    public static final int IMAGE_PREVIEW_MIN_SIZE = 200;

    /** User avatars. */
    public static final DisplayImageOptions avatarOptions = options(R.drawable.avatar_placeholder).build();
    /** Pictures in topic and comment bodies. */
    public static final DisplayImageOptions defaultOptions = options(R.drawable.image_placeholder).build();
    /** The video cover in a topic. */
    public static final DisplayImageOptions videoCoverOptions = options(R.drawable.image_placeholder).build();
    /** The cover of ShortVideoView. */
    public static final DisplayImageOptions displayOptions = videoCoverOptions;
    /** Thumbnails and video covers in the topic list. */
    public static final DisplayImageOptions imageOptions = options(R.drawable.image_placeholder).build();
    /** Pictures of assistant messages. */
    public static final DisplayImageOptions messageImage = options(R.drawable.image_placeholder).build();
    /** Pictures of view-template items. */
    public static final DisplayImageOptions ITEM_OPTIONS = options(R.drawable.image_placeholder).build();
    /** Thumbnails of view templates. */
    public static final DisplayImageOptions THUMB_OPTIONS = options(R.drawable.image_placeholder).build();

    /**
     * Holds constants only and is never instantiated.
     */
    private ImageDisplayOptions() {
    }

    /**
     * Covers of recommended topics, with rounded corners.
     */
    public static DisplayImageOptions coverOptions(Context context) {
        // The corner radius is 4 dp converted for the screen, e.g. 8 px where the density is 2.
        return options(R.drawable.image_placeholder)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dipToPx(context, 4)))
                .build();
    }

    /**
     * One placeholder covers loading, an empty or null URI and a failed load. Results are cached
     * in memory and on disk, so a picture already cached is not fetched again. The builder is
     * returned unbuilt so that coverOptions can add a displayer.
     */
    private static DisplayImageOptions.Builder options(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }
}
