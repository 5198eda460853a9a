// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.MyComponents;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
public class MyTextView extends TextView {
  public MyTextView(Context context, AttributeSet attrs) { super(context, attrs); }
  public void setStroke(int width, int color) { }
  public void setMaxTextSize(int size) { }
}
