package com.ixlerel.dev930234.app1016005;

/**
 * Whether the screens offer "Set as wallpaper". This app keeps it on.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    public static boolean isDisabled() {
        return false;
    }
}
