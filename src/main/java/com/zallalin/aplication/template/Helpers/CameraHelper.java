/*
 * Starts the camera app to take a full-size photo into a new timestamped JPEG in the public
 * Pictures folder, then registers that file with the media scanner. dispatchTakePictureIntent must
 * run first: it fills mCurrentPhotoPath and saves it in the activity's preferences.
 * handleBigCameraPhoto, called once the camera returns, scans whatever path is held at that
 * moment.
 */
package com.zallalin.aplication.template.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends the camera app a file in the public Pictures folder to write the photo to, and makes the
 * photo known to the gallery once taken.
 */
public class CameraHelper {

  // Matches the FileProvider entry in the manifest; the folder is res/xml/file_paths.xml's
  // external-path "pictures".
  private static final String AUTHORITY = "com.zallalin.aplication.template.fileprovider";

  public String mCurrentPhotoPath;
  public Bitmap mImageBitmap;

  public void dispatchTakePictureIntent(int requestCode, Activity activity) {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    // With no camera app able to take the intent nothing happens: no file is made and no result
    // comes back.
    if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
      File f;
      try {
        f = createImageFile();
      } catch (IOException e) {
        e.printStackTrace();
        return;
      }
      mCurrentPhotoPath = f.getAbsolutePath();

      // The activity may be destroyed while the camera is open; it then reads the path back
      // from here.
      activity.getPreferences(Context.MODE_PRIVATE).edit().putString("path", mCurrentPhotoPath).apply();

      // From API 24 a file:// address in an intent throws, so the camera gets a content://
      // address; from API 21 the system grants the camera app write access to it.
      Uri photoUri = FileProvider.getUriForFile(activity, AUTHORITY, f);
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
      activity.startActivityForResult(takePictureIntent, requestCode);
    }
  }

  public void handleBigCameraPhoto(Activity activity) {
    // Null when no capture was started through this object, and then nothing is scanned.
    if (mCurrentPhotoPath != null) {
      MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{mCurrentPhotoPath}, null, null);
    }
  }

  private File createImageFile() throws IOException {
    // createTempFile puts a unique number between prefix and suffix, so two shots in the same
    // second still get different files, e.g. JPEG_<stamp>_<digits>.jpg.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    storageDir.mkdirs();
    return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
  }
}
