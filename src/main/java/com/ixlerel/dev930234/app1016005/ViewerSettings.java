package com.ixlerel.dev930234.app1016005;

import android.content.Context;

import java.io.Serializable;

/**
 * What a photo page needs from the context; it travels in the page fragment's arguments.
 */
public class ViewerSettings implements Serializable {

    /** The caption panel's fade, in milliseconds. */
    final int captionFadeDuration;

    private ViewerSettings(int captionFadeDuration) {
        this.captionFadeDuration = captionFadeDuration;
    }

    public static ViewerSettings from(Context context) {
        return new ViewerSettings(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }
}
