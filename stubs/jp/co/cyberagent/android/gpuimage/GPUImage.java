// SHELL: compile-only placeholder, to be written for real
package jp.co.cyberagent.android.gpuimage;
import android.content.Context;
import android.graphics.Bitmap;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
public class GPUImage {
  public GPUImage(Context context) { }
  public void setImage(Bitmap bitmap) { }
  public void setFilter(GPUImageFilter filter) { }
  public Bitmap getBitmapWithFilterApplied() { return null; }
}
