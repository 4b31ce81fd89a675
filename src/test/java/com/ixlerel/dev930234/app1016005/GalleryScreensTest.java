/*
 * Runs the same checks on each of the five gallery screens, each paired with the album folder its
 * wallpapers go in. Every test launches a screen through open(), drives it with menu clicks, long
 * presses, permission results and broadcasts, and then inspects its pages, started intents, saved
 * files, MediaStore inserts, toasts and the wallpaper shadow. setUp resets the static state shared
 * between runs. Helpers like page() and chosen() read the live pager and the queue of started
 * activities, so actions are followed by idle() to let posted work and fades finish before any
 * check.
 */
package com.ixlerel.dev930234.app1016005;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job of the five gallery screens, run through each screen's own code.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = GalleryScreensTest.WallpaperServiceShadow.class)
public class GalleryScreensTest {

    /**
     * Stands in for the device's wallpaper service and keeps the last photo set. Robolectric's own
     * shadow of WallpaperManager names a class that SDK 35 lacks, so it can't load.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperServiceShadow {
        /**
         * Static because the test never holds the shadow instance; setUp clears it so one run's
         * wallpaper can't satisfy another's check.
         */
        static byte[] wallpaper;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // newInstanceOf builds the manager without its constructor or service lookup, so a
            // screen's setStream call lands in the method below.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected int setStream(InputStream data) throws IOException {
            // The whole stream is kept for a byte-for-byte comparison with the asset; the fixed
            // return value serves as the new wallpaper's id.
            wallpaper = read(data);
            return 1;
        }
    }

    /**
     * The single permission the wallpaper flow asks for; assertPermissionRequested expects exactly
     * this one.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Rows are screen class and album folder name; "{0}" names each run after its class, and
        // two screens share one album.
        return Arrays.asList(new Object[][] {
                {Photogallery_1605241249_626da9b2f7.class, "Sample Album"},
                {Photogallery_1605244660_b2d165da04.class, "Cedar Grove Kitchen"},
                {Photogallery_1605245588_b4c12465bc.class, "Example Bistro"},
                {Photogallery_1605245948_32309abe13.class, "Example Bistro"},
                {Photogallery_1605444538_afdd6ed534.class, "Sample Diner"},
        });
    }

    private final Class<? extends AndromoActivity> screen;
    private final String album;
    private Application app;
    /**
     * Set by open(); assetPath and the recreation test go through it, so open() must run first.
     */
    private ActivityController<? extends AndromoActivity> controller;

    public GalleryScreensTest(Class<? extends AndromoActivity> screen, String album) {
        this.screen = screen;
        this.album = album;
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        WallpaperServiceShadow.wallpaper = null;
        // FileProvider keeps its roots in a static cache, while each test has its own files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is opened by reflection before clearing.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // ---- helpers ----

    private AndromoActivity open() {
        // The intent a launcher sends, addressed to the screen class by name.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, screen.getName());
        // setup() takes the activity through create, start, resume and visible, so its menu exists
        // for clickMenuItem.
        controller = Robolectric.buildActivity(screen, launch).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs posted tasks and delayed ones due within a second, which covers caption fades of
        // the system short animation time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String[] array(String suffix) {
        Resources res = app.getResources();
        // Arrays are named after the screen's simple class name plus a suffix, so "photo_files" on
        // Photogallery_1605241249_626da9b2f7 looks up
        // Photogallery_1605241249_626da9b2f7_photo_files.
        return res.getStringArray(res.getIdentifier(screen.getSimpleName() + "_" + suffix, "array", app.getPackageName()));
    }

    private String assetPath(int position) {
        // Reads through controller, so it always follows the current activity, also after
        // recreation.
        return page(controller.get(), position).getArguments().getString(PhotoViewerFragment.ARG_ASSET_PATH);
    }

    private static PhotoViewPager pager(Activity activity) {
        return (PhotoViewPager) activity.findViewById(R.id.pager);
    }

    private static void showPage(Activity activity, int position) {
        pager(activity).setCurrentItem(position, false);
        idle();
    }

    private static PhotoViewerFragment page(Activity activity, int position) {
        PhotoViewPager pager = pager(activity);
        // Asks the adapter for the item at that position; callers first show the page or its
        // neighbour, so its view is already made.
        return (PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static boolean captionShown(Activity activity, int position) {
        // Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
        return page(activity, position).getView().findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int position, int id) {
        return ((TextView) page(activity, position).getView().findViewById(id)).getText().toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Loops until read returns -1; the stream is closed here, so callers pass fresh streams.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] asset(int position) throws IOException {
        // A fresh copy of the page's asset, the reference that shared and saved bytes are compared
        // with.
        return read(app.getAssets().open(assetPath(position)));
    }

    /** The intent inside the chooser the screen started, after checking the chooser's title. */
    private Intent chosen(Activity activity, int titleId) {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // start and a later null means nothing more was started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_TITLE holds a CharSequence, hence the toString before comparing.
        assertEquals(app.getString(titleId), chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertSharesPhotoOf(Activity activity, int position) throws IOException {
        Intent send = chosen(activity, R.string.share_using);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Without the read grant the receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Authority is the package name plus ".provider"; reading through the content resolver
        // proves the shared file is a full copy of that page's asset.
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertArrayEquals(asset(position), read(app.getContentResolver().openInputStream(stream)));
    }

    private File wallpaperFile(String name) {
        // Wallpapers land in Pictures/<album>/<name>, e.g. Pictures/Sample Album/wallpaper.jpg for
        // the first screen.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album), name);
    }

    /** Checks the "Set as" chooser the screen started and returns the MediaStore Uri it offers. */
    private Uri assertSetAsStarted(Activity activity) {
        Intent attach = chosen(activity, R.string.set_as_chooser_title);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data must be one row of the external images table, that is the table Uri, "/" and an
        // id.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/"));
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masked so other flags may be set, but both grants must be.
        assertEquals(grants, attach.getFlags() & grants);
        return attach.getData();
    }

    private void clickWallpaper(Activity activity) {
        // The idle after the click lets the menu action's posted work run.
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        idle();
    }

    /** Checks that the screen asked for the storage permission with request code 2. */
    private static void assertPermissionRequested(Activity activity) {
        // Code 2 is the one the tests later feed back through onRequestPermissionsResult.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the request as a started activity with this action; taking it here
        // keeps later null checks on the queue meaningful.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    // ---- opening and paging ----

    @Test
    public void opensFromLauncherAndPagesThroughPhotosWithTitlesAndCaptions() {
        AndromoActivity activity = open();
        // The expected title is the string named <simple class name>_activity_title.
        assertEquals(app.getString(app.getResources().getIdentifier(screen.getSimpleName() + "_activity_title", "string", app.getPackageName())),
                activity.getSupportActionBar().getTitle().toString());
        // activity_000_classes is empty: no parent screen, so no Up arrow.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        String[] files = array("photo_files");
        String[] titles = array("photo_titles");
        String[] captions = array("photo_captions");
        // One page per entry of the photo_files array.
        assertEquals(files.length, pager(activity).getAdapter().getCount());
        for (int i = 0; i < files.length; i++) {
            // Each page is shown first so its view exists before it is read.
            showPage(activity, i);
            assertTrue(assetPath(i).endsWith("/" + files[i]));
            ImageView photo = (ImageView) page(activity, i).getView().findViewById(R.id.photo);
            // Every bundled photo has an intrinsic width of 96 px, so a decoded drawable proves
            // the asset loaded.
            assertEquals(96, photo.getDrawable().getIntrinsicWidth());
            assertEquals(titles[i], text(activity, i, R.id.title));
            assertEquals(captions[i], text(activity, i, R.id.caption));
            // Captions start shown on every page.
            assertTrue(captionShown(activity, i));
        }
    }

    // ---- captions ----

    @Test
    public void captionToggleHidesCurrentWithFadeAndNeighbourAtOnceThenShowsThem() {
        AndromoActivity activity = open();
        View current = page(activity, 0).getView().findViewById(R.id.caption_panel);
        // The toggle hides the neighbour at once but the current page fades, so it stays VISIBLE
        // until idle ends the fade and sets GONE.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertFalse(captionShown(activity, 1));
        assertEquals(View.VISIBLE, current.getVisibility());
        idle();
        assertEquals(View.GONE, current.getVisibility());

        // Paging to the neighbour must not bring either caption back.
        showPage(activity, 1);
        assertFalse(captionShown(activity, 1));
        assertFalse(captionShown(activity, 0));

        // A second toggle shows both again, the current one after its fade-in.
        shadowOf(activity).clickMenuItem(R.id.captions);
        idle();
        assertTrue(captionShown(activity, 1));
        assertTrue(captionShown(activity, 0));
    }

    @Test
    public void hiddenCaptionsSurviveRecreationAndNewPagesStartHidden() {
        open();
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        idle();
        // recreate() destroys and rebuilds the activity from saved state; the hidden state must
        // come back on page 0 and on the last page, made only after recreation.
        controller.recreate();
        idle();
        AndromoActivity activity = controller.get();
        assertFalse(captionShown(activity, 0));
        int last = pager(activity).getAdapter().getCount() - 1;
        showPage(activity, last);
        assertFalse(captionShown(activity, last));

        shadowOf(activity).clickMenuItem(R.id.captions);
        idle();
        assertTrue(captionShown(activity, last));
    }

    // ---- share ----

    @Test
    public void shareInTheBarSendsACopyOfTheCurrentPhotoThroughTheFileProvider() throws IOException {
        AndromoActivity activity = open();
        // The bar's share acts on page 0, the page on screen after open().
        shadowOf(activity).clickMenuItem(R.id.share);
        assertSharesPhotoOf(activity, 0);

        // A photo that can't be copied (a plain file stands where the files folder was) shares
        // nothing, and the screen stays up.
        File files = activity.getFilesDir();
        // The folder is emptied first because File.delete fails on a directory with files; the
        // plain file left in its place makes any copy into it fail.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Long-presses the photo on screen and picks the context menu item with the given title. */
    private void longPressAndChoose(Activity activity, int titleId) {
        PhotoViewPager pager = pager(activity);
        // performLongClick returns true only if something handled it, here the registered context
        // menu.
        assertTrue(page(activity, pager.getCurrentItem()).getView().findViewById(R.id.photo).performLongClick());
        idle();
        // The context menu appears as a platform AlertDialog, so the latest dialog is the menu.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        ListView items = menu.getListView();
        // Exactly two items, wallpaper at 0 and share at 1; any title id other than share clicks
        // the wallpaper item.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), ((MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
        assertEquals(app.getString(R.string.photo_context_menu_share), ((MenuItem) items.getAdapter().getItem(1)).getTitle().toString());
        shadowOf(items).performItemClick(titleId == R.string.photo_context_menu_share ? 1 : 0);
        idle();
    }

    @Test
    public void longPressMenuSharesThePhotoOnScreenAndStartsTheWallpaperFlow() throws IOException {
        AndromoActivity activity = open();
        // Page 1 rather than 0 shows that the menu acts on the photo on screen.
        showPage(activity, 1);
        longPressAndChoose(activity, R.string.photo_context_menu_share);
        assertSharesPhotoOf(activity, 1);

        longPressAndChoose(activity, R.string.photo_context_menu_wallpaper);
        // The permission is not held by default, so the wallpaper choice stops at the request.
        assertPermissionRequested(activity);
    }

    // ---- wallpaper ----

    @Test
    public void wallpaperAsksForStoragePermissionAndGoesOnOnceGrantedWithUniqueNames() throws IOException {
        AndromoActivity activity = open();
        clickWallpaper(activity);
        assertPermissionRequested(activity);
        // Besides the request, nothing was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Granted in the shadow too, so any permission check after the callback sees it held.
        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        File saved = wallpaperFile("wallpaper.jpg");
        assertArrayEquals(asset(0), read(new FileInputStream(saved)));
        // The last broadcast must be the media scan of the saved file's path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getAbsolutePath(), scan.getData().getPath());
        Uri inserted = assertSetAsStarted(activity);
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The first insert records the saved file's path in the DATA column.
        assertEquals(saved.getAbsolutePath(), resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));

        // Held now: the second set goes straight through, under the next free name, and reuses
        // the MediaStore row that the query finds.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
        row.setResults(new Object[][] {{42}});
        resolver.setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        clickWallpaper(activity);
        // wallpaper.jpg exists, so the second save goes to wallpaper1.jpg.
        assertTrue(wallpaperFile("wallpaper1.jpg").exists());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"), assertSetAsStarted(activity));
        // Still one insert: the queried row with id 42 was reused.
        assertEquals(1, resolver.getInsertStatements().size());
        assertTrue(inserted.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void deniedOrCancelledPermissionSetsNothing() {
        AndromoActivity activity = open();
        clickWallpaper(activity);
        assertPermissionRequested(activity);
        // A denial and an empty result, as for a cancelled request, must both leave nothing
        // started or saved.
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(wallpaperFile("wallpaper.jpg").exists());
    }

    @Test
    public void rationaleOkAsksForThePermissionAndCancelDoesNothing() {
        AndromoActivity activity = open();
        // With the rationale flag set the screen explains first in a dialog instead of requesting
        // at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        clickWallpaper(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancel in the dialog must request nothing.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        clickWallpaper(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertPermissionRequested(activity);
    }

    @Test
    public void withoutAChooserTheScreenSetsTheWallpaperAndToastsOnceForItsOwnChange() throws IOException {
        AndromoActivity activity = open();
        // The screen holds a wallpaper-change receiver while it is up.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_WALLPAPER_CHANGED)));
        // A change the screen did not cause shows no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(app).grantPermissions(WRITE);
        // With checkActivities on, starting an intent no activity resolves throws, so the chooser
        // can't start and the screen sets the wallpaper itself.
        shadowOf(app).checkActivities(true);
        clickWallpaper(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The bytes set are those of the first photo.
        assertArrayEquals(asset(0), WallpaperServiceShadow.wallpaper);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // Two change broadcasts but one toast: only the change after the screen's own set is
        // announced.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // Destroying the screen must unregister its receiver.
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_WALLPAPER_CHANGED)));
    }
}
