/*
 * Shows a fixed set of bundled asset images in a swipeable pager, one fragment per entry of a
 * string-array resource, with captions that can be switched on or off for every page at once. The
 * pager adapter keeps weak references to the fragments it creates, so the caption toggle can reach
 * live pages without holding them in memory. From the options or context menu the current photo
 * can be shared, by copying the asset into app storage and exposing it through a content Uri. It
 * can also be used as wallpaper, after the external-storage write permission is granted, either by
 * streaming the asset to the wallpaper service or by saving a copy under the public Pictures
 * folder and offering it to other apps. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast when a wallpaper change arrives while a set is pending.
 */
package com.ixlerel.dev930234.app1016005;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlerel.dev930234.app1016005.ads.AdPlacements;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1605244660_b2d165da04 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int position = -1;
    /**
     * Gates reading a start page from the launching intent in onCreate; while it is false the
     * pager opens on its first page.
     */
    private boolean usePositionExtra = false;
    /**
     * Read once when the activity object is built; it decides whether the wallpaper menu item
     * stays, whether the context menu offers wallpaper, and whether setWallpaper and setImageAs do
     * anything.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    /**
     * Used both as the caption state when no saved state exists and to decide whether the captions
     * menu item is kept.
     */
    private boolean captionsAvailable = true;

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned detail styles to their pinned counterparts; any other style id
        // passes through unchanged.
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return overridesResId;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Static, so one navigator is shared by every instance of this activity.
     */
    private static ParentNavigator parentChecker = new ParentNavigator();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1605244660_b2d165da04_activity_title);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe the page at position and the one to its right can both be visible, so
        // both get the current caption state without forcing; updateFragmentCaption drops position
        // + 1 when it runs past the last page.
        updateFragmentCaption(position, captionState, false);
        updateFragmentCaption(position + 1, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1605244660_b2d165da04_activity_title);

        // A restored bundle wins, defaulting to true when the "CaptionState" key is absent; a
        // fresh start uses captionsAvailable.
        captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
        // Must be set before the adapter is attached, because getItem passes captionSettings into
        // every fragment it builds.
        captionSettings = ViewerSettings.from(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws, so both calls must stay together.
        registerReceiver(wallpaperReceiver, filter);

        // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16dp to pixels for the gap between pages; at a density of 2.0 this is 32.0, and
        // the cast truncates any fraction.
        final float pageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin((int) pageMargin);

        // The adapter is attached before setCurrentItem below, so the requested page index exists
        // when it is jumped to.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (usePositionExtra) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // -1 marks a missing or absent extra, in which case the pager stays on page 0.
            int posExtra = -1;
            if (extras != null) {
                posExtra = extras.getInt("index_position", -1);
            }
            if (posExtra != -1) {
                pager.setCurrentItem(posExtra, false);
            }
        }

        // The same ad slot is loaded again from onDelayedAdLoad.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPlacements.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (null != menu) {
            // Items are removed from the inflated menu according to the feature flags, so a
            // disabled feature leaves no menu entry.
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // add the share in the options menu
        if (shareEnabled) {
            // Added in code rather than inflated; it reuses R.id.share so onOptionsItemSelected
            // handles it, and it always shows as a toolbar icon.
            MenuItem shareItem = menu.add(
                    Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Context items are told apart by group id, not item id: 1 is wallpaper and 3 is share,
        // and both use item id 0.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Acts on whichever page is current when the item is tapped.
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    // photo_context_menu_wallpaper
                    if (wallpaperEnabled) {
                        checkPermissionThenSetWallpaper();
                    }

                    return true;
                }
                // Group 2 is consumed without any action; no entry with that group is added in
                // onCreateContextMenu.
                case 2: {
                    return true;
                }
                case 3: {
                    // photo_context_menu_share
                    if (shareEnabled) {
                        Intent chooserIntent = createShareChooser(position);
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }

                    return true;
                }
                default: {
                    break;
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions: {
                // The current page is updated with force set to true; the loop then updates the
                // other live pages without force. Pages not alive pick up captionState later when
                // getItem creates them.
                captionState = !captionState;

                int position = pager.getCurrentItem();
                updateFragmentCaption(position, captionState, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // The map is keyed by page index; an entry may be missing, or cleared by
                    // destroyItem, so both null cases are skipped.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != position && photoFragment != null) {
                        photoFragment.setCaptionVisible(captionState, false);
                    }
                }

                return true;
            }
            case R.id.share: {
                Intent chooserIntent = createShareChooser(pager.getCurrentItem());
                if (chooserIntent != null) {
                    startActivity(chooserIntent);
                }

                return true;
            }
            case R.id.set_as_wallpaper: {
                checkPermissionThenSetWallpaper();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Links the permission request to its result in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 2;

    /**
     * Three outcomes: the permission is already held and the wallpaper is set at once; a rationale
     * dialog is shown first; or the system prompt appears directly. The last two finish in
     * onRequestPermissionsResult.
     */
    private void checkPermissionThenSetWallpaper() {
        permissionRequestCode = REQUEST_WRITE_STORAGE;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The same listener serves both dialog buttons; only the positive button goes on
                // to request the permission, and cancel does nothing more.
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1605244660_b2d165da04.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }
        } else {
            // Permission has already been granted
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Shows the rationale text with OK and Cancel, both routed to the given listener, which tells
     * them apart by the button code.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    /**
     * Set in checkPermissionThenSetWallpaper and read by the rationale dialog's click handler when
     * it issues the request.
     */
    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page that is current when the result arrives, not necessarily the
                    // one shown when the request started.
                    setWallpaper(pager.getCurrentItem());
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        // Reloads the content ad into the same layout used in onCreate.
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPlacements.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Reads the same key that onCreate already read, so captionState keeps the saved value
            // before super restores the rest.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Written after super so the key sits alongside the framework's saved view state.
            savedInstanceState.putBoolean("CaptionState", captionState);
        }
    }

    /**
     * Copies the asset into a subfolder of the public Pictures directory under a name that does
     * not clash, asks the media scanner to index it, and returns a file Uri for the copy, or null
     * on any failure. With setAsDefault true and an asset ending in "dish.jpg", the base name is
     * "wallpaper" and the extension ".jpg"; if wallpaper.jpg already exists, uniqueFileUrl picks
     * wallpaper1.jpg.
     */
    private Uri saveToGallery(int index, boolean setAsDefault) {
        Uri result = null;
        String photoPath = getPhotoAssetPath(index);
        if (photoPath != "") {
            result = Uri.parse(photoPath);

            if (result != null) {
                String lastSegment = result.getLastPathSegment();
                String extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                String title = "image";
                if (setAsDefault) {
                    if (lastSegment != null && !"".equals(lastSegment)) {
                        extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                        title = "wallpaper";
                    } else {
                        extension = ".jpg";
                        title = "wallpaper";
                    }
                } else {
                    if (lastSegment != null && !"".equals(lastSegment)) {
                        extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                        title = lastSegment;
                    } else {
                        extension = ".jpg";
                        title = "image";
                    }
                }

                String destPath;
                File file;

                // Both branches point at the same folder under Pictures; the newer API is used
                // where the platform offers it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cedar Grove Kitchen").getAbsolutePath();
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cedar Grove Kitchen");
                } else {
                    destPath = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cedar Grove Kitchen";
                    file = new File(destPath);
                }

                // The folder is created on first use so that the file copy below has a parent
                // directory.
                if (!file.exists()) {
                    file.mkdirs();
                }

                if (destPath != null) {
                    destPath = uniqueFileUrl(destPath, title, extension);
                    result = destPath != null ? Uri.parse(destPath) : null;
                    if (result != null) {
                        file = new File(result.getPath());
                    } else {
                        file = null;
                    }

                    AssetFileDescriptor fd;
                    if (file != null) {
                        try {
                            // AssetManager.openFd works only for assets stored uncompressed;
                            // otherwise it throws an IOException, which leads to a null result
                            // here.
                            fd = getResources().getAssets().openFd(photoPath);
                            copyStream(fd, file);

                            // Broadcasting the scan request lets the media store index the new
                            // file so it appears in gallery apps.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                            sendBroadcast(mediaScanIntent);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A null result makes setImageAs show the failure toast and stop.
                            result = null;
                        }
                    }
                } else {
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * Looks up the media-store row whose DATA column equals the file's absolute path and builds a
     * content Uri from its _ID. If there is no row and the file exists, it inserts one with just
     * the path, and insert returns the new Uri. The result is null when neither applies. The
     * cursor is closed on both paths.
     */
    private static Uri findMediaUri(Context context, File imageFile) {
        Uri result = null;
        String imageFilePath = imageFile.getAbsolutePath();
        final ContentResolver cr = context.getContentResolver();
        final Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{imageFilePath}, null);

        if (c != null && c.moveToFirst()) {
            final int idCol = c.getColumnIndex(MediaStore.Images.Media._ID);
            final int imageId = c.getInt(idCol);
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imageFilePath);
                result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (c != null) {
            c.close();
        }

        return result;
    }

    /**
     * Copies the asset into internal storage under a name built from currentTimeMillis plus the
     * asset's extension, then shares it through a content Uri. Any failure shows a toast and
     * returns null, and callers then skip starting the chooser.
     */
    private Intent buildShareIntent(int index) {
        Intent result = null;
        if (shareEnabled) {
            String photoPath = getPhotoAssetPath(index);
            if (photoPath != "") {
                // For an asset ending in "dish.png" this takes ".png", so the copy is named the
                // current time in milliseconds followed by ".png".
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                String filename = System.currentTimeMillis() + extension;

                File outputFile = new File(getFilesDir(), filename);
                try (InputStream fileAsInputStream = getAssets().open(photoPath);
                     FileOutputStream fos = new FileOutputStream(outputFile)) {
                    // Write buffer.
                    byte[] buffer = new byte[1024];
                    int size = 0;

                    // Copies in 1 KB chunks until read returns 0 or -1; both streams are closed by
                    // try-with-resources even when a write fails.
                    while ((size = fileAsInputStream.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, size);
                    }

                    // FileProvider needs a provider registered under this authority whose paths
                    // include the files directory; if not, it throws, and the catch below shows
                    // the failure toast.
                    Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outputFile);

                    result = new Intent(Intent.ACTION_SEND);
                    result.setType("image/*");
                    // Lets the receiving app read the content Uri without holding any storage
                    // permission itself.
                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    result.putExtra(Intent.EXTRA_STREAM, contentUri);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.failed_to_share, Toast.LENGTH_LONG).show();
                    return null;
                }
            }
        }
        return result;
    }

    /**
     * Returns null when sharing is disabled or the share intent could not be built, and both
     * callers then skip startActivity.
     */
    private Intent createShareChooser(int position) {
        Intent result = null;
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                result = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return result;
    }

    /**
     * Builds the asset path for a page from the photo-files array. An index outside the array
     * gives "", and callers treat "" as no photo: with three files, index 3 returns "".
     */
    private String getPhotoAssetPath(int index) {
        Resources res = getResources();

        String photoFiles[] = res.getStringArray(R.array.Photogallery_1605244660_b2d165da04_photo_files);
        if (index >= 0 && index < photoFiles.length) {
            String fileName = photoFiles[index];
            if (fileName != "") {
                return "Photogallery_1605244660_b2d165da04/gallery_3/" + fileName;
            }
        }

        return "";
    }

    /**
     * Created with the activity and registered in onCreate; its callback reads and clears
     * wallpaperSetPending.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a wallpaper stream is written and back to false on failure or when
     * the change broadcast arrives, so the success toast appears only for changes started here.
     */
    private boolean wallpaperSetPending = false;

    /**
     * The wallpaper service is given the stream directly only on platforms older than Gingerbread,
     * and only when WallpaperHelper does not prefer a chooser; every other case goes through
     * setImageAs.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            String photoPath;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
                photoPath = getPhotoAssetPath(index);
                if (photoPath != "") {
                    try {
                        wallpaperSetPending = true;
                        // The asset stream is closed by try-with-resources once setStream returns.
                        try (InputStream wallpaperStream = getResources().getAssets().open(photoPath)) {
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(wallpaperStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setImageAs(index);
            }
        }
    }

    /**
     * Saves a gallery copy named "wallpaper" with a number added if needed, since wallpaperEnabled
     * is true whenever this runs, then resolves the copy to a media-store content Uri and offers
     * it through an ACTION_ATTACH_DATA chooser. If no app can take it, it opens the helper's
     * fallback, or else writes the asset straight to the wallpaper service.
     */
    private void setImageAs(int index) {
        if (wallpaperEnabled) {
            String setAsString = getString(R.string.set_as_chooser_title);
            String photoPath = getPhotoAssetPath(index);
            if (photoPath != "") {
                // Offer the saved image to any app that can use it, e.g. as wallpaper.
                Uri contentUri = saveToGallery(index, wallpaperEnabled);
                if (contentUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                // The chooser needs a content Uri rather than a file path, so the saved copy is
                // looked up or inserted in the media store; if that gives null, nothing is
                // started.
                Uri uri = findMediaUri(this, new File(contentUri.getPath()));
                if (uri != null) {
                    Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                    i.setDataAndType(uri, "image/*");
                    i.putExtra("mimeType", "image/*");
                    // Grants read and write access on the Uri to whichever app the user picks.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(i, setAsString);
                    // The chooser is started as a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        // No app takes the image: fall back to the built-in wallpaper setting.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            // Same direct stream as in setWallpaper; a NullPointerException
                            // anywhere in it is caught and ignored.
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        try (InputStream wallpaperStream = getResources().getAssets().open(photoPath)) {
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            manager.setStream(wallpaperStream);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    private static String uniqueFileUrl(String dir, String title, String ext) {
        String fname = title + ext;
        File file = new File(dir, fname);
        int i = 0;
        while (file.exists()) {
            i++;
            fname = title + i + ext;
            file = new File(dir, fname);
        }

        return "file://" + dir + File.separator + fname;
    }

    /**
     * Out-of-range positions are ignored. instantiateItem hands back the fragment already held for
     * that page or creates one, so calling this for a page that is not on screen can build its
     * fragment; the adapter override also records it in fragmentRefs.
     */
    private void updateFragmentCaption(int position, boolean state, boolean force) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(state, force);
            }
        }
    }

    /**
     * This initial value applies only until onCreate sets captionState from saved state or
     * captionsAvailable.
     */
    private boolean captionState = captionsAvailable;
    private ViewerSettings captionSettings = null;

    /**
     * Builds one PhotoViewerFragment per photo file. It also records every instantiated fragment
     * by page index in weak references, so the activity can reach live pages without keeping
     * destroyed ones reachable.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Entries are replaced, never removed; a destroyed page leaves an entry whose get()
         * returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the weak reference so the caption loop in onOptionsItemSelected skips the
            // destroyed page.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragmentWeakRef;

                // Any earlier reference for this page is cleared before it is replaced, so each
                // page index maps to at most one fragment at a time.
                fragmentWeakRef = fragmentRefs.get(position);
                if (fragmentWeakRef != null) {
                    fragmentWeakRef.clear();
                }

                fragmentWeakRef = new WeakReference<Fragment>(fragment);
                fragmentRefs.put(position, fragmentWeakRef);
            }
            return obj;
        }

        @Override
        public Fragment getItem(int position) {
            // The titles and captions arrays are indexed by the same position as the files array,
            // so they must have at least as many entries as the files array that getCount
            // measures. The caption state is taken when the page is created, so a page rebuilt
            // later shows the latest toggle.
            Resources res = getResources();
            if (res != null) {
                String photoFiles[] = res.getStringArray(R.array.Photogallery_1605244660_b2d165da04_photo_files);
                String photoTitles[] = res.getStringArray(R.array.Photogallery_1605244660_b2d165da04_photo_titles);
                String photoCaptions[] = res.getStringArray(R.array.Photogallery_1605244660_b2d165da04_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    String photoFile = "Photogallery_1605244660_b2d165da04/gallery_3/" + photoFiles[position];
                    String photoTitle = photoTitles[position];
                    String photoCaption = photoCaptions[position];
                    return PhotoViewerFragment.newInstance(photoFile, photoTitle, photoCaption, captionState, captionSettings);
                }
            }

            return null;
        }

        @Override
        public int getCount() {
            // The page count equals the length of the photo-files array, read from resources on
            // every call.
            return getResources().getStringArray(R.array.Photogallery_1605244660_b2d165da04_photo_files).length;
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's activeView, then applies the current caption state to the newly
        // selected page without forcing.
        pager.activeView = null;

        updateFragmentCaption(position, captionState, false);
    }

    /**
     * Copies the asset through 8 KB buffered streams into dest and prints any IOException before
     * rethrowing it. The finally block closes input, then output; an exception thrown while
     * closing replaces any earlier one.
     */
    private static void copyStream(AssetFileDescriptor src, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            for (int read = -1; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Toasts only while wallpaperSetPending is true and then clears it, so wallpaper changes made
     * elsewhere show nothing.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
