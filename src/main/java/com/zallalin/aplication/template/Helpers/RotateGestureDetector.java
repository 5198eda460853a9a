// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.Helpers;
import android.view.MotionEvent;
public class RotateGestureDetector {
  public interface OnRotationGestureListener { boolean OnRotation(RotateGestureDetector rotationDetector); }
  public RotateGestureDetector(OnRotationGestureListener listener) { }
  public boolean onTouchEvent(MotionEvent event) { return true; }
  public float getAngle() { return 0; }
}
