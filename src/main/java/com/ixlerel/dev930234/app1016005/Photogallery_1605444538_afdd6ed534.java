/*
 * Shows a swipeable gallery of images bundled as assets, listed by a string-array resource and
 * each shown in a PhotoViewerFragment, with caption toggling, sharing and set-as-wallpaper actions
 * from the options and context menus. Sharing copies the current asset into private storage and
 * hands it out through a FileProvider Uri. Setting a wallpaper first checks the storage write
 * permission, then either streams the asset straight to WallpaperManager or copies it to the
 * public Pictures folder, registers it with the media store and offers an attach-data chooser. A
 * wallpaper-changed receiver toasts success only while a direct set is pending. Caption visibility
 * lives in one field that survives recreation through the saved-state bundle and reaches live
 * fragments through the adapter's weak references.
 */
package com.ixlerel.dev930234.app1016005;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Photogallery_1605444538_afdd6ed534 extends AndromoActivity implements ViewPager.OnPageChangeListener {
  /**
   * Shared by all instances; isParentReachable asks it whether the parent screen can be opened.
   */
  private static ParentNavigator parentNavigator = new ParentNavigator();
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager viewPager;
  int selectedIndex = -1;
  /**
   * Stays false here, so onCreate ignores the "index_position" extra and the pager opens on its
   * first page.
   */
  private boolean readIndexExtra = false;
  /**
   * Fixed when the activity is built; it gates the wallpaper menu items and both wallpaper
   * methods.
   */
  private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
  private boolean shareEnabled = true;
  private boolean captionsAvailable = true;
  /**
   * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
   * exists.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  /**
   * Set only on the direct WallpaperManager paths and cleared on failure or when the change
   * broadcast arrives, so other wallpaper changes produce no toast.
   */
  private boolean wallpaperPending = false;
  /**
   * Starts from captionsAvailable; onCreate and onRestoreInstanceState overwrite it from saved
   * state.
   */
  private boolean captionsVisible = captionsAvailable;
  private ViewerSettings viewerSettings = null;

  /**
   * Copies the asset in 8 KB chunks. Errors while reading, writing or closing are printed and
   * rethrown to the caller. The input is closed before the output, and the caller keeps ownership
   * of assetFD.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFD, File outputFile) throws IOException {
    InputStream is = null;
    OutputStream os = null;

    try {
      byte[] buffer = new byte[8192];
      is = new BufferedInputStream(assetFD.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(outputFile));
      int length;
      while ((length = is.read(buffer)) != -1) {
        os.write(buffer, 0, length);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (is != null) is.close();
        if (os != null) os.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  private Uri copyAssetToPictures(int position, boolean forWallpaper) {
    String sPhotoPath = getPhotoPath(position);
    File imageFile = null;
    if (sPhotoPath != "") {
      Uri originalUri = Uri.parse(sPhotoPath);
      if (originalUri != null) {
        String fname = originalUri.getLastPathSegment();
        String ext = fname.substring(fname.lastIndexOf("."));
        if (forWallpaper) {
          if (fname == null || "".equals(fname)) {
            fname = "wallpaper";
            ext = ".jpg";
          } else {
            ext = fname.substring(fname.lastIndexOf("."));
            fname = "wallpaper";
          }
        } else {
          if (fname == null || "".equals(fname)) {
            fname = "image";
            ext = ".jpg";
          }
        }
        File imageDirectory = null;
        // From Froyo on, the platform's public Pictures directory is used; older releases build
        // the same path by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sample Diner");
        } else {
          imageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sample Diner");
        }
        // If the folder can't be created, opening the output stream in copyAssetToFile throws and
        // this method returns null.
        if (!imageDirectory.exists()) {
          imageDirectory.mkdirs();
        }
        String imageFileUri = imageDirectory.getAbsolutePath();
        if (imageFileUri != null) imageFileUri = uniqueFileUrl(imageFileUri, fname, ext);
        Uri u = null;
        if (imageFileUri != null) {
          u = Uri.parse(imageFileUri);
          if (u != null) {
            imageFile = new File(u.getPath());
          }
        }
        if (imageFile != null) {
          AssetManager assetManager = getResources().getAssets();
          AssetFileDescriptor assetFD = null;
          try {
            assetFD = assetManager.openFd(sPhotoPath);
            copyAssetToFile(assetFD, imageFile);
            // The media-scanner broadcast makes the new file visible to gallery apps and the media
            // store.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, u));
          } catch (IOException e) {
            e.printStackTrace();
            return null;
          }
        }
        return u;
      }
    }
    return null;
  }

  /**
   * Looks up the media-store row whose _data column equals the file's absolute path and returns
   * its content Uri with the row id appended. With no match it inserts a new row for an existing
   * file and returns the Uri the insert gives, otherwise null. The cursor is closed on both
   * branches.
   */
  private static Uri findOrInsertMediaUri(Context context, File file) {
    final String FILE_PROJECTION[] = {MediaStore.Images.Media._ID};
    String filePath = file.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        FILE_PROJECTION, "_data=? ", new String[]{filePath}, null);
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else {
      if (cursor != null) cursor.close();
      // not in the media store yet: add the file
      if (file.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }
    }
    return null;
  }

  // Appends a counter to the base name until no file of that name exists.
  private static String uniqueFileUrl(String path, String baseName, String extension) {
    String fullName = baseName + extension;
    File fullPath = new File(path, fullName);
    int i = 0;
    while (fullPath.exists()) {
      i++;
      fullName = baseName + i + extension;
      fullPath = new File(path, fullName);
    }
    return "file://" + path + File.separator + fullName;
  }

  private int permissionRequestCode;

  /**
   * Request code 2 matches the case handled in onRequestPermissionsResult, which finishes the flow
   * after a grant. With permission already held the wallpaper is set at once. When the system asks
   * for a rationale, the dialog's OK button starts the request and Cancel ends the flow.
   */
  private void requestStoragePermissionAndSetWallpaper() {
    permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        OnClickListener listener = new OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Photogallery_1605444538_afdd6ed534.this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
          }
        };
        String rationale = getString(R.string.file_save_permission_request);
        showRationaleDialog(rationale, listener);
      } else {
        ActivityCompat.requestPermissions(Photogallery_1605444538_afdd6ed534.this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    } else {
      setWallpaperFromAsset(viewPager.getCurrentItem());
    }
  }

  /**
   * Out-of-range positions are ignored, so callers may pass position + 1 past the last page.
   * instantiateItem returns the pager's existing fragment for the position or creates one, and the
   * override also records it in fragmentRefs.
   */
  private void setFragmentCaptionState(int position, boolean visible, boolean animate) {
    if (position >= 0 && position < pagerAdapter.getCount()) {
      PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
      if (fragment != null) {
        fragment.setCaptionVisible(visible, animate);
      }
    }
  }

  /**
   * Both buttons share one listener; it acts only on the positive button.
   */
  private void showRationaleDialog(String message, OnClickListener onClickListener) {
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, onClickListener)
        .setNegativeButton(android.R.string.cancel, onClickListener)
        .create()
        .show();
  }

  /**
   * Copies the asset into the app's private files directory under the current millisecond time
   * plus the original extension. It is then exposed through FileProvider with authority
   * package name + ".provider". The read-grant flag lets the receiving app open it. Returns null
   * when sharing is off or the path is empty, and with a failure toast when any step throws.
   */
  private Intent createShareIntent(int position) {
    if (shareEnabled) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      String sPhotoPath = getPhotoPath(position);
      if (sPhotoPath != "") {
        // The extension is taken from the last dot, so "gallery_5/beach.jpg" gives ".jpg" and a
        // copy named like "<current millis>.jpg".
        String ext = sPhotoPath.substring(sPhotoPath.lastIndexOf("."));
        String fname = System.currentTimeMillis() + ext;
        File outFile = new File(getFilesDir(), fname);
        // Try-with-resources closes both streams even when the copy or the FileProvider lookup
        // throws.
        try (InputStream inputStream = getAssets().open(sPhotoPath);
             FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
          byte[] buffer = new byte[1024];
          int length;
          // The loop ends when read returns -1 or 0.
          while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
            fileOutputStream.write(buffer, 0, length);
          }
          // The authority must equal the provider declared for this package with the ".provider"
          // suffix, or getUriForFile throws and the failure toast is shown.
          Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outFile);
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
          return shareIntent;
        } catch (Exception e) {
          Toast.makeText(this, R.string.failed_to_share, Toast.LENGTH_LONG).show();
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Returns null when sharing is off or the intent couldn't be built, so callers check before
   * starting it.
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
   * Maps a pager position to its asset path inside the gallery folder. An out-of-range position
   * gives "", which every caller here tests for before using the path.
   */
  private String getPhotoPath(int position) {
    final String files[] = getResources().getStringArray(R.array.Photogallery_1605444538_afdd6ed534_photo_files);
    if (position >= 0 && position < files.length) {
      if (files[position] != "")
        return "Photogallery_1605444538_afdd6ed534/gallery_5/" + files[position];
    }
    return "";
  }

  /**
   * Before Gingerbread, unless WallpaperHelper prefers a chooser, the asset is streamed straight
   * to WallpaperManager. The pending flag is set first so the receiver's broadcast shows the
   * success toast. Every other case goes through setImageAsWallpaper's chooser.
   */
  private void setWallpaperFromAsset(int position) {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
        String sPhotoPath = getPhotoPath(position);
        if (sPhotoPath != "") {
          try {
            wallpaperPending = true;
            AssetManager assetManager = getResources().getAssets();
            try (InputStream ims = assetManager.open(sPhotoPath)) {
              WallpaperManager wm = WallpaperManager.getInstance(this);
              wm.setStream(ims);
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            // The set failed, so no success toast may follow from a later wallpaper change.
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else {
        setImageAsWallpaper(position);
      }
    }
  }

  /**
   * Copies the asset to public storage, resolves its media-store content Uri and offers an
   * ACTION_ATTACH_DATA chooser with read and write grants. If no activity handles the chooser, it
   * uses WallpaperHelper's fallback when one exists, else the direct WallpaperManager path. When
   * the media store yields no Uri, nothing is shown.
   */
  private void setImageAsWallpaper(int position) {
    if (wallpaperEnabled) {
      String sPhotoPath = getPhotoPath(position);
      if (sPhotoPath != "") {
        // wallpaperEnabled is always true inside this branch, so the copy is named "wallpaper"
        // plus the asset's extension.
        Uri wallpaperUri = copyAssetToPictures(position, wallpaperEnabled);
        if (wallpaperUri == null) {
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }

        File imageFile = new File(wallpaperUri.getPath());
        Uri contentUri = findOrInsertMediaUri(this, imageFile);
        if (contentUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(contentUri, "image/*");
          // The type is also passed as a plain extra for receivers that read it there instead of
          // from the data type.
          intent.putExtra("mimeType", "image/*");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent wallpaperIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(wallpaperIntent);
          } catch (ActivityNotFoundException e) {
            if (WallpaperHelper.hasFallback()) {
              WallpaperHelper.openFallback(this);
            } else {
              // no app handles the chooser: set the wallpaper directly
              try {
                if (sPhotoPath != "") {
                  try {
                    wallpaperPending = true;
                    AssetManager assetManager = getResources().getAssets();
                    try (InputStream ims = assetManager.open(sPhotoPath)) {
                      WallpaperManager wm = WallpaperManager.getInstance(this);
                      wm.setStream(ims);
                    }
                    getActivityTitleForAnalytics();
                  } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException ex) {}
            }
          }
        }
      }
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * During a drag the current page and the one to its right are both on screen, so both get the
   * current caption state without animation.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    setFragmentCaptionState(position, captionsVisible, false);
    setFragmentCaptionState(position + 1, captionsVisible, false);
  }

  @Override
  public void onPageSelected(int position) {
    // Clears the pager's activeView when a new page settles.
    viewPager.activeView = null;
    setFragmentCaptionState(position, captionsVisible, false);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Photogallery_1605444538_afdd6ed534_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  /**
   * Swaps each unpinned detail style for its pinned counterpart; any other style passes through
   * unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
    int detailOverridesResId = super.getDetailOverridesResId();
    if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
      detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
    }
    return detailOverridesResId;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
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

  /**
   * Dispatches on the group ids given in onCreateContextMenu: 1 sets the wallpaper and 3 shares.
   * Group 2 is consumed with no action, and other groups go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position = viewPager.getCurrentItem();
    if (position != -1) {
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) {
            requestStoragePermissionAndSetWallpaper();
          }
          break;
        case 2:
          break;
        case 3:
          if (shareEnabled) {
            Intent shareIntent = createShareChooser(position);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      return true;
    } else {
      return super.onContextItemSelected(item);
    }
  }

  /**
   * The caption state and viewerSettings are set before the adapter exists because getItem passes
   * both to each new fragment. The receiver registered here is paired with onDestroy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Photogallery_1605444538_afdd6ed534_activity_title);
    // Saved state wins over the default, and a bundle without the key counts as visible.
    captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;

    viewerSettings = ViewerSettings.from(this);

    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, filter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    viewPager = (PhotoViewPager) findViewById(R.id.pager);
    // Converts 16 dp to pixels for the current screen, e.g. 32 px at density 2.0.
    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());
    viewPager.setPageMargin(pageMargin);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(this);

    if (readIndexExtra) {
      int index = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        index = extras.getInt("index_position", -1);
      }
      if (index != -1) {
        viewPager.setCurrentItem(index, false);
      }
    }

    LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout, AdPlacements.CONTENT);
  }

  /**
   * Group ids 1 and 3 are the ones onContextItemSelected switches on; item ids are all 0.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  /**
   * Items for disabled features are removed from the inflated menu. Share is added in code with
   * the R.id.share id that onOptionsItemSelected handles, and is always shown as an action.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!captionsAvailable) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled) {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout, AdPlacements.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  /**
   * Toggling captions animates only the current page and updates other live fragments without
   * animation. Fragments already reclaimed are skipped, and pages created later get the new state
   * through getItem.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.captions) {
      captionsVisible = !captionsVisible;
      int selectedPos = viewPager.getCurrentItem();
      setFragmentCaptionState(selectedPos, captionsVisible, true);
      // update only the fragments that are already alive
      for (int i = 0; i < pagerAdapter.getCount(); i++) {
        Fragment fragment = null;
        WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
        if (ref != null) fragment = ref.get();
        PhotoViewerFragment f = (PhotoViewerFragment) fragment;
        if (i != selectedPos && f != null) f.setCaptionVisible(captionsVisible, false);
      }
    } else {
      switch (id) {
        case R.id.set_as_wallpaper:
          requestStoragePermissionAndSetWallpaper();
          break;
        case R.id.share:
          Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
          if (shareChooser != null) startActivity(shareChooser);
          break;
        default:
          return super.onOptionsItemSelected(item);
      }
    }
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Only a grant for code 2 resumes the wallpaper flow, on the page current at that moment; a
   * denial does nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaperFromAsset(viewPager.getCurrentItem());
        }
      }
      break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * The field is restored before the superclass call so later fragment work already sees the saved
   * state.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Restore value of members from saved state
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * The "CaptionState" key is read back in onCreate and onRestoreInstanceState.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      outState.putBoolean("CaptionState", captionsVisible);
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

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  /**
   * Reacts to any wallpaper-changed broadcast but toasts only when this activity started a direct
   * set, then clears the flag so one set gives one toast.
   */
  final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * The page count is the length of the files array, re-read on each call.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by position; weak references let the fragment manager reclaim fragments the pager has
     * dropped.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> r = fragmentRefs.get(position);
      if (r != null) r.clear();
    }

    @Override
    public final int getCount() {
      return getResources().getStringArray(R.array.Photogallery_1605444538_afdd6ed534_photo_files).length;
    }

    /**
     * The titles and captions arrays are indexed with the same position as files, so each needs at
     * least as many entries as files.
     */
    @Override
    public final Fragment getItem(int position) {
      Fragment result = null;
      Resources resources = getResources();
      if (resources != null) {
        String[] files = resources.getStringArray(R.array.Photogallery_1605444538_afdd6ed534_photo_files);
        String[] titles = resources.getStringArray(R.array.Photogallery_1605444538_afdd6ed534_photo_titles);
        String[] descriptions = resources.getStringArray(R.array.Photogallery_1605444538_afdd6ed534_photo_captions);
        if (files != null && titles != null && descriptions != null) {
          result = PhotoViewerFragment.newInstance("Photogallery_1605444538_afdd6ed534/gallery_5/" + files[position],
              titles[position], descriptions[position], captionsVisible, viewerSettings);
        }
      }
      return result;
    }

    /**
     * Records the returned fragment for its position and clears any older reference first.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      Object f = super.instantiateItem(container, position);
      if (f != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) f;
        WeakReference<Fragment> r = fragmentRefs.get(position);
        if (r != null) r.clear();
        fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return f;
    }
  }

}
