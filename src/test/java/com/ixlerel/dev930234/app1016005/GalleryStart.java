/*
 * Launches each activity of this package that answers the launcher intent and prints its action
 * bar title and class, then, page by page, the asset path, title, photo width and caption. Each
 * page is made current and the main looper idled before its view is read, so the page's view
 * exists when its fields are printed.
 */
package com.ixlerel.dev930234.app1016005;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here: opens every screen as the launcher does and
 * prints what it shows, page by page. Run it with `mvn test -Dtest=GalleryStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryStart {

    @Test
    public void start() throws ClassNotFoundException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the query to this app's own screens.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Robolectric answers from the manifest it loaded, so the list is the app's declared
        // launcher screens.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            Intent launch = new Intent(launcher).setClassName(app, info.activityInfo.name);
            // asSubclass throws ClassCastException for a launcher entry that is not an
            // AppCompatActivity, whose action bar is read below.
            Class<? extends AppCompatActivity> screen = Class.forName(info.activityInfo.name).asSubclass(AppCompatActivity.class);
            AppCompatActivity activity = Robolectric.buildActivity(screen, launch).setup().get();
            // Lets work posted during setup, such as the delayed ad load, run before reading.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getSupportActionBar().getTitle() + " (" + info.activityInfo.name + ")");
            PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.pager);
            PagerAdapter adapter = pager.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Switching without smooth scroll, then idling, makes the page current at once.
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                // Fetches the page the pager now holds at position i.
                PhotoViewerFragment page = (PhotoViewerFragment) adapter.instantiateItem(pager, i);
                View view = page.getView();
                // Pages are numbered from 1 for reading.
                System.out.println("  " + (i + 1) + ". " + page.getArguments().getString(PhotoViewerFragment.ARG_ASSET_PATH)
                        + " | " + ((TextView) view.findViewById(R.id.title)).getText()
                        + " (" + ((ImageView) view.findViewById(R.id.photo)).getDrawable().getIntrinsicWidth() + " px wide)"
                        + " | " + ((TextView) view.findViewById(R.id.title)).getText()
                        + " | " + ((TextView) view.findViewById(R.id.caption)).getText());
            }
        }
    }
}
