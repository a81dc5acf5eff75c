package com.evvenix.module.sns;

/**
 * The sns module's resource ids under the names its code uses; each field is the R value of the same
 * name.
 */
public final class AppResources {

    public static final class LayoutRes {
    }

    public static final class IdRes {
    }

    public static final class StringRes {
    }

    public static final class DrawableRes {
    }

    public static final class MenuRes {
    }

    public static final class DimenRes {
    }

    public static final class StyleRes {
    }

    public static final class ResColor {
    }

    public static final class ResStyleable {
    }
}
