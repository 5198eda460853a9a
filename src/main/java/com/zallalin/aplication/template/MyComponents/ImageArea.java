// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.MyComponents;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import java.util.ArrayList;
public class ImageArea extends View {
  public static boolean lookAtLastValues;
  public ArrayList<Img> images = new ArrayList<>();
  public class Img {
    public int id;
    public int resourceType;
    public Object characteristic;
    public Bitmap nativeBitmap;
    public void hideSquere() { }
  }
  public ImageArea(Context context, AttributeSet attrs) { super(context, attrs); }
  public void setWidth(int width) { }
  public void setHeight(int height) { }
  public void addImage(String path, int resourceType, Object characteristic) { }
  public void addImage(int id, Bitmap bitmap, int resourceType, Object characteristic) { }
  public void addImage(Bitmap bitmap, int resourceType, Object characteristic) { }
  public void addImage2(Bitmap bitmap, int resourceType, Object characteristic, int index) { }
  public void selectLastImageByType(int resourceType) { }
  public Img getSelectedImage() { return null; }
  public void removeSelected() { }
}
