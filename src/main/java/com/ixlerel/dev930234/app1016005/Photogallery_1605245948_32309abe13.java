/*
 * Shows a swipeable gallery of photos packaged as app assets, with captions that can be toggled
 * and actions to share a photo or set it as wallpaper. A string array resource lists the photo
 * file names. getPhotoPath and the pager adapter both prefix those names with the gallery's asset
 * folder, and the adapter builds one viewer fragment per entry while keeping weak references to
 * live fragments so caption toggles can reach them. Sharing copies the asset into internal storage
 * and sends it through a FileProvider URI inside a chooser. Setting wallpaper first passes a
 * storage permission check, then either copies the asset into the public Pictures folder,
 * registers it with the media store and offers a "set as" chooser, or streams the asset straight
 * to WallpaperManager. A wallpaper-changed receiver, registered in onCreate and unregistered in
 * onDestroy, shows a success toast only while a set started here is pending.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the page-change listener so that every scroll and page selection reapplies the shared
 * caption flag to the pages involved.
 */
public class Photogallery_1605245948_32309abe13 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int selectedIndex = -1;
    /**
     * When true, onCreate moves the pager to the launching intent's index_position extra, if that
     * extra is present and not -1.
     */
    private boolean openedFromIntent = false;
    /**
     * Fixed when the activity is constructed. When false, the wallpaper menu entries are hidden,
     * and setWallpaper and openSetAsChooser return at once.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
  private boolean shareEnabled = true;
    /**
     * When false, the captions menu item is removed. It also seeds captionsShown when there is no
     * saved state.
     */
    private boolean captionsAvailable = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true just before a wallpaper is streamed, and cleared either by the receiver after its
     * toast or on an IOException, so other wallpaper changes produce no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * A single caption visibility flag shared by all pages. It is saved under CAPTION_STATE and
     * handed to each fragment the adapter creates.
     */
    private boolean captionsShown = captionsAvailable;

    /**
     * Filled in onCreate before the adapter exists, because getItem passes it to every new
     * fragment.
     */
    private ViewerSettings viewerSettings = null;

    /**
     * Static, so every instance of this activity shares one navigator.
     */
    private static ParentNavigator parentNavigator = new ParentNavigator();
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        // Asks the shared navigator whether a parent screen can be reached, using the "material"
        // key.
        return parentNavigator.isReachable(this, "material");
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad into the same layout slot that onCreate already fills.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }

    /**
     * Builds a file:// URL for a file in parentDir that does not exist yet, appending a counter to the name if needed.
     */
    private static String uniqueFileUrl(String parentDir, String filename, String extension) {
        int unique = 0;
        String name = filename + extension;
        File f = new File(parentDir, name);
        // The counter is appended directly to the base name: with "wallpaper" and ".png", the
        // names tried are wallpaper.png, then wallpaper1.png, wallpaper2.png and so on, until one
        // does not exist.
        while (f.exists()) {
            unique++;
            name = filename + unique + extension;
            f = new File(parentDir, name);
        }
        return "file://" + parentDir + File.separator + name;
    }

    /**
     * Copies the photo at position into an app folder under public Pictures and asks the media
     * scanner to index it. Returns the file Uri of the copy, or null when the index has no photo
     * or the copy fails. The only caller passes wallpaperEnabled, which is true at that point, so
     * the wallpaper naming branch is the one taken.
     */
    private Uri saveToPicturesAndScan(int position, boolean isWallpaper) {
        String photoPath = getPhotoPath(position);
        if (photoPath == "") {
            return null;
        }

        Uri nameUri = Uri.parse(photoPath);
        if (nameUri == null) {
            return null;
        }
        String filename = nameUri.getLastPathSegment();
        // The extension keeps its dot, so "dish.png" yields ".png".
        String extension = filename.substring(filename.lastIndexOf("."));
        if (isWallpaper) {
            if (filename != null && !"".equals(filename)) {
                extension = filename.substring(filename.lastIndexOf("."));
                // Wallpaper copies are renamed but keep the source extension: "dish.png" becomes
                // "wallpaper.png", and uniqueFileUrl then adds a counter on repeats.
                filename = "wallpaper";
            } else {
                filename = "wallpaper";
                extension = ".jpg";
            }
        } else {
            if (filename != null && !"".equals(filename)) {
            } else {
                filename = "image";
                extension = ".jpg";
            }
        }

        File storageDir = null;
        // getExternalStoragePublicDirectory exists only from API 8, so older builds assemble the
        // same Pictures path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Example Bistro");
        } else {
            storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                    File.separator + "Example Bistro");
        }
        if (!storageDir.exists()) {
            // Creates the folder and any missing parents on first use, before a unique name is
            // chosen inside it.
            storageDir.mkdirs();
        }
        String url = null;
        String parentDir = storageDir.getAbsolutePath();
        if (parentDir != null) {
            url = uniqueFileUrl(parentDir, filename, extension);
        }

        Uri filenameUri = null;
        File file = null;
        if (url != null) {
            filenameUri = Uri.parse(url);
            if (filenameUri != null) {
                file = new File(filenameUri.getPath());
            }
        }
        if (file != null) {
            try {
                // openFd works only for assets stored uncompressed in the package. Otherwise it
                // throws an IOException, which makes this method return null.
                copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
                // The scan runs asynchronously, which is why findOrInsertMediaUri can still insert
                // a row itself when the scan has not yet added one.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, filenameUri));
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return filenameUri;
    }

    private static Uri findOrInsertMediaUri(Context context, File file) {
        String data = file.getAbsolutePath();
        Uri medUri = null;
        ContentResolver cr = context.getContentResolver();

        Cursor filesCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                MediaStore.MediaColumns._ID
        }, MediaStore.MediaColumns.DATA + "=? ", new String[] {
                data
        }, null);
        if (filesCursor != null && filesCursor.moveToFirst()) {
            int id = filesCursor.getInt(filesCursor.getColumnIndex(MediaStore.MediaColumns._ID));
            medUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, data);
                medUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both the found and the inserted paths.
        if (filesCursor != null) {
            filesCursor.close();
        }

        return medUri;
    }

    /**
     * Indexes outside 0..count-1 are ignored, which lets callers pass position + 1 for the last
     * page. instantiateItem returns the fragment the adapter already holds for that index, or has
     * getItem build one, and records it in fragmentCache.
     */
    private void applyCaptionState(int index, boolean imageTitlesEnabled, boolean animate) {
        if ((index >= 0) && (index < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(imageTitlesEnabled, animate);
            }
        }
    }

    /**
     * Streams the asset into newFile in 8 KB chunks. Both streams are closed in finally, and any
     * IOException is logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File newFile) throws IOException {
        byte[] buffer = new byte[8192];
        BufferedInputStream reader = null;
        BufferedOutputStream writer = null;
        try {
            reader = new BufferedInputStream(asset.createInputStream());
            writer = new BufferedOutputStream(new FileOutputStream(newFile));
            // The loop header does all the work: each read fills the buffer, and the update step
            // writes exactly count bytes, until read returns -1.
            for (int count = -1; (count = reader.read(buffer)) != -1; writer.write(buffer, 0, count)) {

            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ex2) {
                ex2.printStackTrace();
                throw ex2;
            }
        }
    }

    /**
     * Bundle key under which captionsShown survives recreation.
     */
    private static final String CAPTION_STATE = "CaptionState";

    /**
     * captionsShown and viewerSettings must be set before the adapter is attached, because getItem
     * reads both when it builds pages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1605245948_32309abe13_activity_title);

        if (savedInstanceState != null) {
            // If the key is absent from the saved state, captions default to shown.
            captionsShown = savedInstanceState.getBoolean(CAPTION_STATE, true);
        } else {
            captionsShown = captionsAvailable;
        }

        viewerSettings = ViewerSettings.from(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        final Resources res = getResources();

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels, so a screen with density 2.0 gets 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, res.getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (openedFromIntent) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                // Jumps to the page without the scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(CAPTION_STATE, captionsShown);
        }
    }

    /**
     * Reads the same flag as onCreate, before the superclass restores view state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean(CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reacts to every ACTION_WALLPAPER_CHANGED broadcast, including changes made elsewhere, but
     * shows the toast only while wallpaperPending is set.
     */
    private class WallpaperSetReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Always set to 2, the value that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    /**
     * When storage write access is already granted, this goes straight to setWallpaper for the
     * current page. Otherwise it requests the permission, after a rationale dialog when the
     * platform asks for one, and onRequestPermissionsResult continues with setWallpaper once
     * access is granted.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        int res = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (res != PackageManager.PERMISSION_GRANTED) {
            // True when the user denied the permission before without choosing not to be asked
            // again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionRationale(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Photogallery_1605245948_32309abe13.this, new String[] {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, permissionRequestCode);
                                break;
                            // Cancelling leaves the permission ungranted, and no wallpaper is set.
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * One listener serves both buttons, and its onClick tells them apart by the which argument.
     */
    private void showPermissionRationale(String message, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
        builder.create().show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at index. Returns null when sharing is off, when
     * the index has no photo, or when the asset cannot be opened or copied; the last two cases
     * show a failure toast.
     */
    private Intent createShareIntent(int index) {
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        String photoPath = getPhotoPath(index);
        if (photoPath == "") {
            return null;
        }
        String ext = photoPath.substring(photoPath.lastIndexOf("."));
        // The copy is named after the current time in milliseconds plus the source extension, such
        // as <millis>.png, so repeated shares do not overwrite each other.
        String filename = System.currentTimeMillis() + ext;

        File file = new File(getFilesDir(), filename);
        InputStream is = null;
        try {
            is = getAssets().open(photoPath);
        } catch (Exception e) {
            Toast.makeText(this, R.string.failed_to_share, Toast.LENGTH_LONG).show();
            return null;
        }
        byte[] buffer = new byte[1024];
        int res = 0;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // read returns -1 at the end of the stream, which ends the loop.
            while ((res = is.read(buffer, 0, 1024)) > 0) {
                fos.write(buffer, 0, res);
            }
            fos.close();
            is.close();

            // The authority must match a FileProvider declared in the manifest, and the files
            // directory must be covered by its path configuration. Otherwise getUriForFile throws,
            // and the catch below reports a failed share.
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            // Lets the app chosen by the user read the content Uri without holding storage
            // permission itself.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

            return shareIntent;
        } catch (Exception e) {
            // Closes both streams on failure. Errors from closing are swallowed so that the toast
            // still appears.
            try {
                is.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException closeException) {
            }
            Toast.makeText(this, R.string.failed_to_share, Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Wraps the share intent in a titled chooser. It returns null when the share intent could not
     * be built, and callers only start a non-null result.
     */
    private Intent createShareChooser(int index) {
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = createShareIntent(index);
        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Returns the asset-relative path of the photo at index, or "" when the index is out of range
     * or the entry is empty. Callers treat "" as "no photo".
     */
    private String getPhotoPath(int index) {
        String[] photos = getResources().getStringArray(R.array.Photogallery_1605245948_32309abe13_photo_files);
        if ((index >= 0) && (index < photos.length) && (photos[index] != "")) {
            return "Photogallery_1605245948_32309abe13/gallery_4/" + photos[index];
        } else {
            return "";
        }
    }

    private void setWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        // On API 9 and up, or when the helper prefers a chooser, the "set as" chooser is used. The
        // direct WallpaperManager path below runs only on older builds where no chooser is
        // preferred.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.prefersChooser()))
            openSetAsChooser(index);
        else {
            String photoPath = getPhotoPath(index);
            if (photoPath == "") {
                return;
            }
            try {
                // Set before setStream, because the wallpaper-changed broadcast can arrive as soon
                // as the wallpaper changes.
                wallpaperPending = true;
                // try-with-resources closes the asset stream even when setStream fails.
                try (InputStream is = getResources().getAssets().open(photoPath)) {
                    WallpaperManager.getInstance(this).setStream(is);
                }
                getActivityTitleForAnalytics();
            } catch (IOException ioException) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Copies the photo to public storage, resolves a media store Uri for the copy, and offers
     * ACTION_ATTACH_DATA so the user can pick an app to set it. If no app can handle that, it uses
     * the helper's fallback when there is one, or else streams the asset to WallpaperManager
     * directly.
     */
    private void openSetAsChooser(int index) {
        if (!wallpaperEnabled) {
            return;
        }

        String photoPath = getPhotoPath(index);
        if (photoPath == "") {
            return;
        }

        Uri assetUri = saveToPicturesAndScan(index, wallpaperEnabled);
        // A null result covers both a missing photo and a failed copy.
        if (assetUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }
        File assetFile = new File(assetUri.getPath());
        Uri mediaUri = findOrInsertMediaUri(this, assetFile);
        if (mediaUri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(mediaUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // The chosen app receives read and write access to the media Uri for this request.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // NEW_TASK lets the chosen activity start in a task of its own.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException exception1) {
                // Reached only when no installed activity accepts the chooser intent.
                if (WallpaperHelper.hasFallback()) {
                    WallpaperHelper.openFallback(this);
                } else {
                    try {
                        // photoPath was already checked above, so this repeats that guard before
                        // the direct stream.
                        if (photoPath == "") {
                            return;
                        }
                        try {
                            wallpaperPending = true;
                            try (InputStream is = getResources().getAssets().open(photoPath)) {
                                WallpaperManager.getInstance(this).setStream(is);
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException ioException) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (NullPointerException nullPointerException) {
                        // ignore, can't do anything with it anyway
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1605245948_32309abe13_activity_title);
    }

    /**
     * Request code 2 comes from ensureStoragePermission. A grant continues by setting the current
     * page as wallpaper, while a denial or an empty result does nothing. Other codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        int imageIndex = pager.getCurrentItem();
        // Guards against the pager reporting no current page.
        if (imageIndex == -1) {
            return super.onContextItemSelected(item);
        }

        // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
        // without any action.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Permission is checked first, and setWallpaper runs either here or after the
                    // grant callback.
                    ensureStoragePermission();
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareChooser(imageIndex);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The group id carries the action, and every item id is 0, so onContextItemSelected
            // switches on the group.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * The inflated menu is trimmed of captions and wallpaper items when those features are off.
     * The share item is added in code with id R.id.share and always shown in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Flips the shared flag and animates the change on the current page only. Other live
            // pages change instantly through the weak cache, and pages with no live fragment pick
            // up the flag when onPageScrolled or onPageSelected reapplies it.
            case R.id.captions:
                captionsShown = !captionsShown;
                int currentIndex = pager.getCurrentItem();
                applyCaptionState(currentIndex, captionsShown, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (i == currentIndex) {
                        continue;
                    }
                    // only pages that are currently alive are updated
                    Fragment cached = null;
                    // The map lookup avoids instantiateItem here, so pages that are not alive are
                    // not created just to hide a caption.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (fragment != null) {
                        fragment.setCaptionVisible(captionsShown, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // Needs no wallpaperEnabled check here: the item is removed from the menu when
                // wallpaper is off, and setWallpaper returns early anyway.
                ensureStoragePermission();
                break;
          case R.id.share:
            Intent shareIntent = createShareChooser(pager.getCurrentItem());
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        // The pager's activeView is set to null before captions are reapplied to the page at
        // position without animation.
        pager.activeView = null;
        applyCaptionState(position, captionsShown, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, position is the page on the left and position + 1 is the page coming
        // into view. Both are set without animation so neither shows a stale caption, and
        // applyCaptionState ignores position + 1 past the last page.
        applyCaptionState(position, captionsShown, false);
        applyCaptionState(position + 1, captionsShown, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts and passes any other style
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    /**
     * FragmentStatePagerAdapter destroys fragments of far-off pages and keeps only their saved
     * state. fragmentCache maps positions to weak references so menu actions can reach live
     * fragments without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public int getCount() {
            // The page count comes from the file array. The titles and captions arrays are read at
            // the same positions, so each needs at least as many entries.
            return getResources().getStringArray(R.array.Photogallery_1605245948_32309abe13_photo_files).length;
        }

        public Fragment getItem(int position) {
            Resources res = getResources();

            if (res != null) {
              String[] photos = res.getStringArray(R.array.Photogallery_1605245948_32309abe13_photo_files);
              String[] photoTitles = res.getStringArray(R.array.Photogallery_1605245948_32309abe13_photo_titles);
              String[] photoCaptions = res.getStringArray(R.array.Photogallery_1605245948_32309abe13_photo_captions);

                if ((photos != null) && (photoTitles != null) && (photoCaptions != null)) {
                    return PhotoViewerFragment.newInstance(
                            "Photogallery_1605245948_32309abe13/gallery_4/" + photos[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsShown,
                            viewerSettings);
                }
            }

            // Returned when the resources or any of the three arrays are unavailable.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The weak reference is cleared but the map entry stays, so later lookups for this
            // position yield null until the page is instantiated again.
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or builds
            // one through getItem. The cast below assumes every page is a PhotoViewerFragment.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment fr = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = fragmentCache.get(position);
                if (ref != null) {
                    ref.clear();
                }
                // Replaces any earlier reference for this position, so the cache always points at
                // the newest fragment.
                fragmentCache.put(position, new WeakReference<Fragment>(fr));
            }
            return fragment;
        }
    }

    /**
     * Reports this screen to analytics as the "Photo" type.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate. Unregistering a receiver that is not registered
        // would throw IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }
}
