/*
 * One process-wide instance carries the share state. initShareManager must come before each share
 * with the activity, picture and texts; shareViaSocialNetworks then checks that the network's app
 * is installed, writes the picture and starts that app. The outcome reaches the activity only if
 * it implements IShareTaskStatus, otherwise it is dropped.
 */
package com.zallalin.aplication.template.Helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shares the picture given to initShareManager to one network's app: the picture goes as a PNG
 * in the cache folder, handed over through the app's FileProvider, with the message and link as
 * text. The activity hears the outcome when it implements IShareTaskStatus.
 */
public class ShareManager {

  public final int FACEBOOK = 0;
  public final int INSTAGRAM = 1;
  public final int TWITER = 2;

  // Indexed by the network constants above
  private static final String[] PACKAGES =
      {"com.facebook.katana", "com.instagram.android", "com.twitter.android"};
  private static final String[] NAMES = {"Facebook", "Instagram", "Twitter"};

  private static final String AUTHORITY = "com.zallalin.aplication.template.fileprovider";

  public interface IShareTaskStatus {
    void onShareTaskFinished(boolean isSuccess, String error);
  }

  private static ShareManager instance;

  private Activity activity;
  private Bitmap bitmap;
  private String link;
  private String message;
  private String title;

  /**
   * Created on first use and kept for the life of the process, so its fields hold the values of
   * the last initShareManager call.
   */
  public static ShareManager getInstance() {
    if (instance == null)
      instance = new ShareManager();
    return instance;
  }

  public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
    this.activity = activity;
    this.bitmap = bitmap;
    this.link = link;
    this.message = message;
    this.title = title;
  }

  public void shareViaSocialNetworks(int network) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("image/png");
    // With the package set, resolveActivity finds an activity only when that app is installed and
    // accepts image/png sends.
    intent.setPackage(PACKAGES[network]);
    if (intent.resolveActivity(activity.getPackageManager()) == null) {
      finished(false, NAMES[network] + " is not installed.");
      return;
    }

    // The cache folder is the "shared" entry of res/xml/file_paths.xml
    File file = new File(activity.getCacheDir(), "share.png");
    try {
      OutputStream output = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
      output.close();
    } catch (IOException e) {
      finished(false, e.getMessage());
      return;
    }

    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, AUTHORITY, file));
    intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
    intent.putExtra(Intent.EXTRA_SUBJECT, title);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    activity.startActivity(intent);
    // Success here means the other app was started, not that anything was posted.
    finished(true, null);
  }

  private void finished(boolean isSuccess, String error) {
    if (activity instanceof IShareTaskStatus)
      ((IShareTaskStatus) activity).onShareTaskFinished(isSuccess, error);
  }
}
