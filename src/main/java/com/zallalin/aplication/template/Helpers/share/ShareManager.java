// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.Helpers.share;
import android.app.Activity;
import android.graphics.Bitmap;
public class ShareManager {
  public final int FACEBOOK = 0;
  public final int INSTAGRAM = 1;
  public final int TWITER = 2;
  public interface IShareTaskStatus { void onShareTaskFinished(boolean isSuccess, String error); }
  public static ShareManager getInstance() { return new ShareManager(); }
  public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) { }
  public void shareViaSocialNetworks(int network) { }
}
