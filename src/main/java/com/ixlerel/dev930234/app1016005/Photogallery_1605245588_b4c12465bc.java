/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per photo, and lets the
 * user toggle captions, share the current photo or set it as wallpaper. A string array resource
 * drives the gallery: getPhotoPath and the pager adapter both prefix its entries with the same
 * asset folder, and its length is the page count. Wallpaper requests pass through a
 * storage-permission check before applyWallpaper. That either exports the asset to public Pictures
 * storage, registers it with MediaStore and offers a "Set as" chooser, or streams it into
 * WallpaperManager. Sharing copies the asset into internal files and hands out a FileProvider uri.
 * One caption flag is saved across recreation and pushed to live fragments through weak references
 * that the adapter keeps per position.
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

public class Photogallery_1605245588_b4c12465bc extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    int selectedIndex = -1;
    private boolean startAtIndex = false;
    /**
     * Set to 2 just before a permission request; onRequestPermissionsResult matches the literal 2,
     * so the two values must stay equal.
     */
    private int storagePermissionRequestCode;

    /**
     * Read once when the instance is built; it gates the wallpaper menu entries, the context menu
     * entry and both wallpaper methods.
     */
    private boolean wallpaperAllowed = !WallpaperSupport.isDisabled();
    private boolean shareAllowed = true;
    private boolean captionsAllowed = true;
    /**
     * A single instance is kept so that the object registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set true just before a direct WallpaperManager.setStream call and cleared on failure or
     * after the toast. The chooser path never sets it, so no success toast follows a "Set as"
     * handled by another app.
     */
    private boolean wallpaperPending = false;

    /**
     * Field initializers run in order, so captionsAllowed is already assigned here; onCreate and
     * onRestoreInstanceState overwrite this value.
     */
    private boolean captionsShown = captionsAllowed;
    /**
     * Static, so every instance of this activity shares one navigator.
     */
    private static ParentNavigator parentNavigator = new ParentNavigator();
    /**
     * Assigned in onCreate before the adapter is built, so each fragment that getItem creates
     * receives the loaded settings.
     */
    private ViewerSettings viewerSettings = null;

    /**
     * Hears every system wallpaper change, but toasts only when this activity started a direct set
     * and is waiting for it.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Swaps the two unpinned detail styles from the base activity for their pinned counterparts;
     * for example UnpinnedNoImage becomes PinnedNoImage, and any other style is returned
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    /**
     * Returning false tells the base activity not to apply its custom window color handling here.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // CONTEXT MENU HELPER METHODS //
    private void setAsImage(int position) {
        // Exports the photo, finds or creates a MediaStore entry for the copy, and offers a
        // chooser for ACTION_ATTACH_DATA. If no app handles that action, WallpaperHelper's
        // fallback is opened when it exists; otherwise the asset is streamed straight into
        // WallpaperManager. A toast is shown only when the export or the direct stream fails.
        if (wallpaperAllowed) {
            String filePath = getPhotoPath(position);
            if (filePath != "") {
                // wallpaperAllowed is always true inside this branch, so the export is named
                // "wallpaper" plus the original extension.
                Uri exportUri = exportPhotoToStorage(position, wallpaperAllowed);
                if (exportUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri imageUri = findOrInsertMediaUri(this, new File(exportUri.getPath()));
                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Lets the chosen app read, and if needed write, the MediaStore entry without
                    // holding storage permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // No "Set as" handler: fall back to setting the wallpaper directly.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                            return;
                        }
                        try {
                            if (filePath != "") {
                                try {
                                    // Set before setStream so the wallpaper-changed broadcast that
                                    // the call triggers finds the flag already true.
                                    wallpaperPending = true;
                                    // try-with-resources closes the asset stream even when
                                    // setStream throws.
                                    try (InputStream stream = getResources().getAssets().open(filePath)) {
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(stream);
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e1) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e2) {
                        }
                        return;
                    }
                }
            }
            return;
        }
        return;
    }


    /**
     * Entry point once storage permission is held. On API 9 and later, or when WallpaperHelper
     * prefers a chooser, the work goes to setAsImage; otherwise the asset is streamed directly
     * into WallpaperManager. For example, an API 8 device without a chooser preference takes the
     * direct path.
     */
    private void applyWallpaper(int position) {
        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                setAsImage(position);
            } else {
                String filePath = getPhotoPath(position);
                if (filePath != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream stream = getResources().getAssets().open(filePath)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(stream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1605245588_b4c12465bc_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }


    /**
     * Looks for an external images row whose DATA column equals the file's absolute path and
     * builds a content uri from its _ID, so id 42 gives ".../images/media/42". With no match and
     * the file present, a row holding only DATA is inserted and its uri returned; otherwise the
     * result is null. The cursor is closed on both branches.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {

        String filePath = file.getAbsolutePath();
        ContentResolver cr = context.getContentResolver();

        String[] idProjection = new String[]{MediaStore.Images.Media._ID};
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Images.Media.DATA).append("=? ");

        String[] selection = new String[]{filePath};
        Cursor idCursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                idProjection,
                where.toString(),
                selection,
                null
        );

        // moveToFirst is false when the query matched no row, which sends control to the insert
        // branch.
        if (idCursor != null && idCursor.moveToFirst()) {
            int id = idCursor.getInt(idCursor.getColumnIndex(MediaStore.Images.Media._ID));
            idCursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            // A null cursor is possible from ContentResolver.query, so close is guarded here.
            if (idCursor != null) idCursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String buildUniqueFileUri(String directory, String filename, String extension) {

        String indexedFileName = filename + extension;
        File file = new File(directory, indexedFileName);

        int i = 0;
        while (file.exists()) {
            i++;
            indexedFileName = filename + i + extension;
            file = new File(directory, indexedFileName);
        }

        return "file://"+ directory + File.separator + indexedFileName;
    }


    /**
     * Copies the asset at this position into a fixed subfolder of the public Pictures directory,
     * then asks the media scanner to index it. Returns the new file uri, or null when the position
     * has no photo or the copy fails. For wallpapers the base name becomes "wallpaper" and the
     * extension is kept.
     * Example: ".../beach.png" becomes wallpaper.png, then wallpaper1.png on the next export.
     */
    private Uri exportPhotoToStorage(int position, boolean setAsWallpaper) {

        // An empty path means the position is out of range or its array entry is empty, and the
        // method returns null.
        String filePath = getPhotoPath(position);
        if (filePath != "") {

            Uri fileUri = Uri.parse(filePath);
            if (fileUri != null) {

                String filename = fileUri.getLastPathSegment();
                // The extension keeps its dot, so "beach.png" yields ".png".
                String extension = filename.substring(filename.lastIndexOf("."));

                if (setAsWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    // Outside the wallpaper case the asset's own file name is kept as the base
                    // name.
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File mediaStorageDir = null;
                // API 8 and later ask the platform for the public Pictures directory; older builds
                // assemble the same location from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Example Bistro");
                } else {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Example Bistro");
                }

                if (! mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }

                Uri exportedContentUri = null;

                // destPath starts as the directory itself and is replaced by the unique file uri
                // string before parsing.
                String directory = mediaStorageDir.getAbsolutePath();
                String destPath = directory;
                if (directory != null) {
                    destPath = buildUniqueFileUri(directory, filename, extension);
                }
                if (destPath != null) {
                    exportedContentUri = Uri.parse(destPath);
                }
                File f = null;
                if (exportedContentUri != null) {
                    f = new File(exportedContentUri.getPath());
                }

                if (f != null) {
                    try {
                        // openFd only works on assets stored uncompressed in the APK. A copy
                        // failure is logged, and no uri is returned.
                        copyAssetToFile(this.getResources().getAssets().openFd(filePath), f);
                        // The scan broadcast is sent without waiting for a result, so
                        // findOrInsertMediaUri may run before the scanner has indexed the file; in
                        // that case it inserts the row itself.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedContentUri);
                        this.sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return exportedContentUri;
            }
            return null;
        }
        return null;
    }


    /**
     * With the permission already granted, the wallpaper is applied to the current page at once.
     * Otherwise the permission is requested, after a rationale dialog when the system asks for
     * one, and onRequestPermissionsResult applies the wallpaper if the grant arrives.
     */
    private void requestStoragePermission() {
        storagePermissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (shouldShowRationale) {
                // OK and Cancel share this listener, so only BUTTON_POSITIVE leads to the
                // permission request and Cancel does nothing.
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1605245588_b4c12465bc.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
            return;
        }
        applyWallpaper(pager.getCurrentItem());
    }


    /**
     * Copies the asset through an 8 KB buffer until read returns -1, then closes both streams in
     * finally. A copy or close error is logged and rethrown, so exportPhotoToStorage sees the
     * failure and returns null.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int count = -1;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }



    /**
     * Copies the asset into the app's private files directory under the current time in
     * milliseconds plus the original extension, so "photo.jpg" copied at time t becomes "t.jpg".
     * The copy is exposed through a FileProvider whose authority is the package name plus
     * ".provider", which must match the provider declared for the app. The result is null when
     * sharing is off, the position has no photo, or the copy fails.
     */
    private Intent buildShareIntent(int position) {
        if (shareAllowed) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String filePath = getPhotoPath(position);
            if (filePath != "") {
                String extension = filePath.substring(filePath.lastIndexOf("."));
                String newFileName = System.currentTimeMillis() + extension;
                File newFile = new File(getFilesDir(), newFileName);

                try (InputStream stream = getAssets().open(filePath);
                     FileOutputStream output = new FileOutputStream(newFile)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of stream, so a positive count means there are bytes
                    // to write.
                    while ((length = stream.read(buffer, 0, 1024)) > 0) {
                        output.write(buffer, 0, length);
                    }

                    final String AUTHORITY = getPackageName() + ".provider";
                    // A content uri is required because the receiving app cannot read files in
                    // this app's private directory directly.
                    Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), AUTHORITY, newFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return intent;
                } catch (Exception e) {
                    // Sharing is skipped, with a toast, when the photo cannot be copied.
                    Toast.makeText(this, R.string.failed_to_share, Toast.LENGTH_LONG).show();
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled from share_using, passing null through when no
     * share intent could be built.
     */
    private Intent createShareChooser(int position) {
        if (shareAllowed) {
            Intent intent = buildShareIntent(position);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
            return null;
        }
        return null;
    }

    /**
     * Maps a pager position to an asset path under the gallery folder; for example entry "a.jpg"
     * at index 0 becomes the folder prefix plus "/a.jpg". A negative or too-large index, or an
     * empty entry, yields "", which every caller treats as "no photo". getItem builds paths with
     * the same prefix, so the two must change together.
     */
    private String getPhotoPath(int index) {
        String ret = "";
        String[] files = getResources().getStringArray(R.array.Photogallery_1605245588_b4c12465bc_photo_files);
        if (index >= 0 && index < files.length) {
            String file = files[index];
            if (file != "") {
                ret = "Photogallery_1605245588_b4c12465bc/gallery_2/" + file;
            }
        }
        return ret;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentNavigator.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selected = pager.getCurrentItem();
        if (selected != -1) {
            switch(item.getGroupId()) {
                case 1:
                    // wallpaper
                    if (wallpaperAllowed) {
                        // The wallpaper goes through the permission check first, because the
                        // export writes to public storage.
                        requestStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareAllowed) {
                        Intent chooser = createShareChooser(selected);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1605245588_b4c12465bc_activity_title);
        if (savedInstanceState != null) {
            // A missing key in a saved bundle defaults to showing captions.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsAllowed;
        }
        viewerSettings = ViewerSettings.from(this);
        IntentFilter actionFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, actionFilter);
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at density 2.0 that is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics() ));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (startAtIndex) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                // Only the "index_position" extra is read; -1, whether passed or defaulted, leaves
                // the pager on its first page.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                // false jumps straight to the page without a swipe animation.
                pager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Group ids 1 and 3 are the keys onContextItemSelected switches on, so both methods must
        // change together.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareAllowed) {
            /// Force "Share" to show in the action bar.
            MenuItem itemShare = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (itemShare != null) {
                itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                itemShare.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                captionsShown = !captionsShown;
                int current = pager.getCurrentItem();
                updateFragmentCaption(current, captionsShown, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> weakFragment = pagerAdapter.fragmentRefs.get(i);
                    if (weakFragment != null) {
                        fragment = weakFragment.get();
                    }
                    // Casting a null Fragment yields null, and the null check below skips it.
                    PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                    if (i != current && f != null) {
                        f.setCaptionVisible(captionsShown, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                return true;
            case R.id.share:
                int selected = pager.getCurrentItem();
                Intent shareIntent = createShareChooser(selected);
                if (shareIntent != null) startActivity(shareIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentCaption(position, captionsShown, false);
        updateFragmentCaption(position + 1, captionsShown, false);
    }

    /**
     * instantiateItem returns the adapter's existing fragment for that position or builds a new
     * one through getItem, and as a side effect refreshes its entry in fragmentRefs. Positions
     * outside 0 to getCount() - 1 are ignored.
     */
    private void updateFragmentCaption(int position, boolean shown, boolean withAnimation) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment current = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (current != null) {
                current.setCaptionVisible(shown, withAnimation);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        pager.activeView = null;
        updateFragmentCaption(position, captionsShown, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Both buttons get the same listener, so the listener must check which button was pressed.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Assigned in onCreate; the menu, page and permission handlers all dereference it, so they
     * rely on onCreate having run.
     */
    PhotoViewPager pager;
    GalleryPagerAdapter pagerAdapter;


    /**
     * FragmentStatePagerAdapter creates fragments on demand and saves and discards the state of
     * pages that scroll away. This subclass also records, per position, a weak reference to the
     * fragment in use so the activity can reach live fragments when captions are toggled.
     */
    public final class GalleryPagerAdapter extends FragmentStatePagerAdapter {


        /**
         * Keyed by pager position. Entries are cleared rather than removed on destroy, so a lookup
         * can return a reference whose get() is null. Weak references keep the map from holding
         * discarded fragments in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public GalleryPagerAdapter(FragmentManager mgr) {
            super(mgr);
        }


        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakFragment = fragmentRefs.get(position);
            if (weakFragment != null) {
                weakFragment.clear();
            }
        }

        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Photogallery_1605245588_b4c12465bc_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Photogallery_1605245588_b4c12465bc_photo_files);
                String[] titles = res.getStringArray(R.array.Photogallery_1605245588_b4c12465bc_photo_titles);
                String[] captions = res.getStringArray(R.array.Photogallery_1605245588_b4c12465bc_photo_captions);
                if (files != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance("Photogallery_1605245588_b4c12465bc/gallery_2/" + files[position], titles[position], captions[position], captionsShown, viewerSettings);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakFragment = fragmentRefs.get(position);
                if (weakFragment != null) {
                    weakFragment.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}
