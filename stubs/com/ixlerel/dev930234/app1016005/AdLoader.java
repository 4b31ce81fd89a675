/*
 * Stand-in for the ad loader: the ad service is not rebuilt here (see README). It loads no ad and
 * hides the ad layout.
 */
package com.ixlerel.dev930234.app1016005;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlerel.dev930234.app1016005.ads.AdPlacements;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout layout, AdPlacements placement) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
}
