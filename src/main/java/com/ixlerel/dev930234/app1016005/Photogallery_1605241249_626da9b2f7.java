/*
 * Shows a swipeable gallery of photos that ship as APK assets, listed in three parallel string
 * arrays of file names, titles and captions. The pager adapter builds one viewer fragment per page
 * and keeps weak references to the fragments it has created, so a caption toggle can reach every
 * live page. From the options and context menus the user can share a photo or set it as wallpaper.
 * Sharing copies the asset into internal storage and serves it through a FileProvider. Wallpaper
 * first passes a storage-permission check with request code 2, then either copies the asset to the
 * public Pictures folder, registers it with MediaStore and opens a "set as" chooser, or streams it
 * straight to WallpaperManager. Caption visibility is saved across recreation under the
 * "CaptionState" key.
 */
package com.ixlerel.dev930234.app1016005;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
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

/**
 * Acts as the ViewPager's page-change listener, so caption state is pushed to fragments both
 * during a swipe and after a page is selected.
 */
public class Photogallery_1605241249_626da9b2f7 extends AndromoActivity implements ViewPager.OnPageChangeListener {

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int currentPosition = -1;
    /**
     * Static, so all instances of this activity share one navigator for the parent-reachability
     * check.
     */
    private static ParentNavigator parentNavigator = new ParentNavigator();
    /**
     * While this is false, onCreate ignores the "index_position" extra and the pager opens on its
     * first page.
     */
    private boolean useIntentIndex = false;
    /**
     * Evaluated once per instance. It gates the wallpaper menu and context items as well as both
     * applyWallpaper and setAsWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before the asset is streamed into WallpaperManager, so the receiver shows
     * its success toast only for a change this activity started. The receiver clears it, and so
     * does the IOException path.
     */
    private boolean wallpaperSetInProgress = false;
    /**
     * Field initializers run in declaration order, so captionsEnabled is already set here.
     * onCreate overwrites the value either way.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Stays null until onCreate sets it. That happens before the adapter exists, so every fragment
     * the adapter builds receives the loaded settings.
     */
    private ViewerSettings viewerSettings = null;

    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy. It
     * listens for the whole life of the activity, not only while a wallpaper is being applied.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes made by other apps also send this broadcast. The flag keeps those
            // from producing a false success message.
            if (wallpaperSetInProgress) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetInProgress = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter drops off-screen fragments and keeps only their saved state.
     * fragmentRefs maps page positions to weak references, so the caption toggle can find live
     * fragments without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The count is read from resources on each call. getItem indexes the title and caption
            // arrays at the same position, so all three arrays must have at least as many entries
            // as the file array.
            return getResources().getStringArray(R.array.Photogallery_1605241249_626da9b2f7_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] photo_files = res.getStringArray(R.array.Photogallery_1605241249_626da9b2f7_photo_files);
                String[] photo_titles = res.getStringArray(R.array.Photogallery_1605241249_626da9b2f7_photo_titles);
                String[] photo_captions = res.getStringArray(R.array.Photogallery_1605241249_626da9b2f7_photo_captions);

                if (photo_files != null && photo_titles != null && photo_captions != null) {
                    // Example: if entry 0 of the file array is "a.jpg", the fragment gets the
                    // asset path "Photogallery_1605241249_626da9b2f7/gallery_0/a.jpg". It also
                    // gets that entry's title and caption, and the value captionsVisible has at
                    // the moment the fragment is built.
                    return PhotoViewerFragment.newInstance("Photogallery_1605241249_626da9b2f7/gallery_0/" +photo_files[position], photo_titles[position], photo_captions[position], captionsVisible, viewerSettings);
                }
            }
            // Reached only when resources or one of the arrays are unavailable. In that case the
            // pager receives no fragment for the page.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the reference is cleared and the map entry stays. The caption loop in
            // onOptionsItemSelected then gets null from get() and skips the page.
            WeakReference<Fragment> reference = fragmentRefs.get(position);
            if (reference != null) reference.clear();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // updateCaptions also calls this from outside the pager's own layout pass, to look up
            // the fragment already shown at a position.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> reference = fragmentRefs.get(position);
                // Clears any older reference before storing the new one, so a position maps only
                // to its latest fragment.
                if (reference != null) reference.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }
    }

    private Uri getPhotoUri(int position, boolean forWallpaper) {
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                File file;
                String fileName = assetUri.getLastPathSegment();
                // The suffix keeps its leading dot, for example ".jpg", so it can be appended
                // directly to the base name.
                String fileSuffix = fileName.substring(fileName.lastIndexOf("."));

                String albumName = "Sample Album";

                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileSuffix = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileSuffix = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileSuffix = ".jpg";
                }

                // The public Pictures directory API exists from FROYO on. Older builds build the
                // same folder path from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + albumName);
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + albumName);
                }
                // Creates the album folder on first use, so the unique-name probe and the copy
                // have a directory to work in.
                if (!file.exists()) {
                    file.mkdirs();
                }

                String fileUri = file.getAbsolutePath();
                if (fileUri != null) {
                    fileUri = buildUniqueUri(fileUri, fileName, fileSuffix);
                }
                Uri uri = null;
                if (fileUri != null) {
                    uri = Uri.parse(fileUri);
                    if (uri != null) {
                        // Rebuilds the File from the unique path, so the copy below is written
                        // under the new name rather than over the folder.
                        file = new File(uri.getPath());
                    } else {
                        file = null;
                    }
                } else {
                    file = null;
                }
                if (file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the APK. A
                        // compressed asset throws an IOException here, which is caught below, and
                        // no Uri is returned.
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(assetFd, file);

                        // Scan files
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        this.sendBroadcast(mediaScanIntent);
                    } catch(IOException ioe) {
                        ioe.printStackTrace();
                        // A null result tells setAsWallpaper to show its failure toast and stop.
                        return null;
                    }
                }

                return uri;
            }
        }
        return null;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path. If a
     * row exists, it returns a content Uri ending in that row's id, for example
     * EXTERNAL_CONTENT_URI/42 for id 42. Otherwise it inserts a new row when the file exists, or
     * returns null. The cursor is closed on both branches.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          new String[] { MediaStore.Images.Media._ID },
          MediaStore.Images.Media.DATA + "=? ",
          new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String buildUniqueUri(String folderPath, String fileName, String fileSuffix) {
        String indexedFileName = fileName + fileSuffix;
        File indexedFile = new File(folderPath, indexedFileName);
        int index = 0;
        while (indexedFile.exists()) {
            index++;
            indexedFileName = fileName + index + fileSuffix;
            indexedFile = new File(folderPath, indexedFileName);
        }

        return "file://" + folderPath + File.separator + indexedFileName;
    }

    /**
     * The code is set to 2 before any request, to match the case 2 branch of
     * onRequestPermissionsResult. If the permission is already granted, the wallpaper is applied
     * at once. Otherwise the permission callback applies it to the page that is current when the
     * grant arrives.
     */
    private void checkPermissionAndSave() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1605241249_626da9b2f7.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, and the listener requests the permission only when it
        // sees BUTTON_POSITIVE. Cancel simply dismisses the dialog.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * The asset is copied into internal storage under a millisecond-timestamp name, such as
     * <millis>.jpg, so the FileProvider can serve it. The authority packageName + ".provider" must
     * match the provider the app declares. Any exception gives null, after a failure toast.
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                String fileSuffix = photoPath.substring(photoPath.lastIndexOf("."));
                // The suffix comes from the asset path, so the copy keeps the original image type.
                // For example, "x.png" becomes "<millis>.png".
                String fileName = System.currentTimeMillis() + fileSuffix;
                File file = new File(getFilesDir(), fileName);

                try (InputStream inputStream = getAssets().open(photoPath);
                     FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int count;

                    // Copies in 1024-byte chunks until read reports no more data.
                    // try-with-resources closes both streams even when the copy fails.
                    while ((count = inputStream.read(buffer, 0, 1024)) > 0) {
                        fileOutputStream.write(buffer, 0, count);
                    }

                    Uri shareUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // Lets the app that receives the share read the FileProvider Uri, which is not
                    // otherwise readable by other apps.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    return shareIntent;
                } catch (Exception e) {
                    Toast.makeText(this, R.string.failed_to_share, Toast.LENGTH_LONG).show();
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using. It returns null when sharing is off
     * or the copy failed, and both callers skip startActivity on null.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Streams the asset descriptor into the target file through an 8192-byte buffer. Any
     * IOException is printed and thrown again, so getPhotoUri returns null. Closing happens in
     * finally, whether the copy succeeds or not.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));

            int n = 0;
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Returns "" for any position outside the file array, or for an empty entry. For example,
     * position 3 with three files gives "". Every caller checks for "" before touching assets.
     */
    private String getPhotoPath(int position) {
        String[] photo_files = getResources().getStringArray(R.array.Photogallery_1605241249_626da9b2f7_photo_files);
        if (position >= 0 && position < photo_files.length && photo_files[position] != "") {
            return "Photogallery_1605241249_626da9b2f7/gallery_0/" + photo_files[position];
        }
        return "";
    }

    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            // On GINGERBREAD and later, or when WallpaperHelper.prefersChooser() is true, the
            // wallpaper goes through the "set as" chooser. Only older builds write the stream
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                setAsWallpaper(position);
            } else {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before setStream, so the ACTION_WALLPAPER_CHANGED broadcast this
                        // call triggers finds the flag and shows the success toast.
                        wallpaperSetInProgress = true;
                        try (InputStream inputStream = getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        // Cleared on failure, so a later unrelated wallpaper change does not
                        // produce a success toast.
                        wallpaperSetInProgress = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Sends the photo to a system "set as" chooser. The asset is first copied out and registered
     * with MediaStore, because ACTION_ATTACH_DATA is given a content Uri. If no activity can
     * handle the chooser, it uses WallpaperHelper's fallback when one exists, and otherwise
     * streams the asset directly, as applyWallpaper does on older builds.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // wallpaperEnabled is always true inside this branch, so the copy is always named
                // "wallpaper" with the asset's suffix.
                Uri uri = getPhotoUri(position, wallpaperEnabled);
                if (uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri mediaUri = findOrInsertMediaUri(this, new File(uri.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    // Repeats the type as an extra as well as in setDataAndType, for receiving
                    // apps that read the "mimeType" extra.
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK makes the chosen app start in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException anfe) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    wallpaperSetInProgress = true;
                                    try (InputStream inputStream = getResources().getAssets().open(photoPath)) {
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                    }
                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException ioe) {
                                wallpaperSetInProgress = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException npe) {

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The order matters here. Caption state and viewerSettings are set before the adapter is
     * created, so the first fragments receive them. The receiver is registered before any
     * wallpaper action can run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1605241249_626da9b2f7_activity_title);

        if (savedInstanceState != null) {
            // Restores the toggle after recreation. If the key is missing, captions default to
            // visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        viewerSettings = ViewerSettings.from(this);

        // Register a receiver to get notified of wallpaper changes
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts a 16dp gap between pages to pixels. For example, at density 2.0 the margin is
        // 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            // Set requested index
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                // Without the extra, the index stays -1 and the pager keeps its default first
                // page.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // Load Ad
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }

    @Override
    protected void setContentView() {
        // Supplies the photo_main layout. onCreate looks up the pager and contentAdLayout views in
        // it.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, both the current page and the next one are partly on screen, so both get
        // the caption state. updateCaptions skips position + 1 past the last page.
        updateCaptions(position, captionsVisible, false);
        updateCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.activeView = null;
        // Pushes the state again on selection, in case a page was built before the last toggle.
        updateCaptions(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateCaptions(int position, boolean isVisible, boolean withDelay) {
        // The bounds check keeps positions such as -1 or getCount() from reaching the adapter.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(isVisible, withDelay);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case R.id.captions:
                // Flips the shared flag first. The current page is animated with a delay, and
                // other live pages found through fragmentRefs switch immediately. Pages with
                // cleared references pick up the new flag when getItem rebuilds them.
                captionsVisible = !captionsVisible;
                int currentPosition = pager.getCurrentItem();
                updateCaptions(currentPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment nextFragment = (PhotoViewerFragment) fragment;
                    // Skips the current page, since it was already updated with the delayed
                    // transition above.
                    if (i != currentPosition && nextFragment != null) {
                        nextFragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionAndSave();
                return true;
            case R.id.share:
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) startActivity(chooser);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Items come from photo_viewer_options_menu and are then removed when their feature is
            // off, so disabled actions never show.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code rather than inflated. It is pinned to the action bar with its
            // own icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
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

        if (wallpaperEnabled) {
            // Every item uses id 0, so the group id (1 for wallpaper, 3 for share) is what
            // onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();
        // The index is checked against -1 before the actions run; any other value passes through
        // to the group switch below.
        if (index == -1) {
            return super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkPermissionAndSave();
                    }
                    return true;
                // No group 2 item is added in onCreateContextMenu. The case only consumes such an
                // item.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent chooser = createShareChooser(index);
                        if (chooser != null) startActivity(chooser);
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart, with or without a background
        // image. Any other style passes through unchanged.
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared navigator whether a parent screen can be reached, passing "material" as
        // it stands.
        return parentNavigator.isReachable(Photogallery_1605241249_626da9b2f7.this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1605241249_626da9b2f7_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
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
    public void onStart() {
        super.onStart();
    }

    /**
     * Holds the code used by the rationale dialog's request. checkPermissionAndSave always sets it
     * to 2.
     */
    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the toggle under "CaptionState". onCreate and onRestoreInstanceState both read
        // that key, with a default of true.
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the flag before calling super, so any fragment restoration that runs inside
        // super already sees the saved caption state.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }
}
