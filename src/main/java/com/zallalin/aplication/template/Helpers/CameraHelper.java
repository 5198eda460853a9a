// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.Helpers;
import android.app.Activity;
import android.graphics.Bitmap;
public class CameraHelper {
  public String mCurrentPhotoPath;
  public Bitmap mImageBitmap;
  public void dispatchTakePictureIntent(int requestCode, Activity activity) { }
  public void handleBigCameraPhoto(Activity activity) { }
}
