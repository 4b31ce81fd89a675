package com.ixlerel.dev930234.app1016005;

import android.app.Activity;
import android.content.Intent;

/**
 * How the screens set a wallpaper: releases before Gingerbread stream directly unless a chooser is
 * preferred, and no fallback picker is used, so the screen's own WallpaperManager path runs.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    public static boolean prefersChooser() {
        return false;
    }

    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the system wallpaper picker.
     */
    public static void openFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
