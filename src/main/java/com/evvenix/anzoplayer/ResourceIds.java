package com.evvenix.anzoplayer;

/**
 * The players' resource ids under the names their code uses; each field is the R value of the same
 * name.
 */
public final class ResourceIds {

    /**
     * Renaming a layout in R means renaming it here too, since each field reads R by the same
     * name.
     */
    public static final class Layout {
        public static final int videobuffer = R.layout.videobuffer;
        public static final int small_videobuffer = R.layout.small_videobuffer;
    }

    /**
     * The names follow R exactly, with their spellings as they stand.
     */
    public static final class Id {
        public static final int probar = R.id.probar;
        public static final int download_rate = R.id.download_rate;
        public static final int load_rate = R.id.load_rate;
        public static final int viatmio_loading_layout = R.id.viatmio_loading_layout;
        public static final int buffer = R.id.buffer;
        public static final int video_layout = R.id.video_layout;
        public static final int init_layout = R.id.init_layout;
    }
}
