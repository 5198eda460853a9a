// SHELL: compile-only placeholder, to be written for real
package com.waynejo.androidndkgif;
import android.graphics.Bitmap;
import java.io.FileNotFoundException;
public class GifEncoder {
  public enum EncodingType { ENCODING_TYPE_STABLE_HIGH_MEMORY }
  public void init(int width, int height, String path, EncodingType type) throws FileNotFoundException { }
  public boolean encodeFrame(Bitmap bitmap, int delayMs) { return true; }
  public void close() { }
}
