/*
 * Turns raw multi-touch events into a per-event rotation delta for a listener. Every event of the
 * gesture must reach onTouchEvent, because it tracks pointer ids across down, pointer-down, move
 * and up. The listener is called only on moves while two fingers are tracked, and reads the delta
 * through getAngle.
 */
package com.zallalin.aplication.template.Helpers;

import android.view.MotionEvent;

/**
 * Follows the first two fingers and reports, on every move, how far the line between them has
 * turned since the previous event.
 */
public class RotateGestureDetector {

  private static final int INVALID_POINTER_ID = -1;

  public interface OnRotationGestureListener {
    boolean OnRotation(RotateGestureDetector rotationDetector);
  }

  private OnRotationGestureListener mListener;
  private int mPointerId1 = INVALID_POINTER_ID;
  private int mPointerId2 = INVALID_POINTER_ID;
  private float mLastLineAngle;
  private float mAngle;

  public RotateGestureDetector(OnRotationGestureListener listener) {
    mListener = listener;
  }

  /**
   * Degrees the finger line turned since the previous event, between -180 and 180. Screen y grows
   * downwards, so a clockwise turn of the fingers gives a negative value: callers subtract it from
   * a canvas.rotate angle to turn with the fingers.
   */
  public float getAngle() {
    return mAngle;
  }

  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // A fresh gesture forgets any earlier second finger.
        mPointerId1 = event.getPointerId(0);
        mPointerId2 = INVALID_POINTER_ID;
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // A third finger is ignored; the line angle is taken at once, so the first move reports
        // only the turn since then.
        if (mPointerId2 == INVALID_POINTER_ID) {
          mPointerId2 = event.getPointerId(event.getActionIndex());
          mLastLineAngle = lineAngle(event);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (mPointerId1 != INVALID_POINTER_ID && mPointerId2 != INVALID_POINTER_ID) {
          float lineAngle = lineAngle(event);
          mAngle = mLastLineAngle - lineAngle;
          // Wrapping keeps the delta in range across the atan2 jump: going from 170 to -170
          // degrees gives 340, wrapped to -20.
          if (mAngle > 180) mAngle -= 360;
          if (mAngle < -180) mAngle += 360;
          mLastLineAngle = lineAngle;
          mListener.OnRotation(this);
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // Lifting either tracked finger ends the turn; a new second finger starts a new one.
        int liftedId = event.getPointerId(event.getActionIndex());
        if (liftedId == mPointerId1) {
          // The second finger becomes the first; moves then report nothing until another finger
          // goes down.
          mPointerId1 = mPointerId2;
          mPointerId2 = INVALID_POINTER_ID;
        } else if (liftedId == mPointerId2) {
          mPointerId2 = INVALID_POINTER_ID;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        mPointerId1 = INVALID_POINTER_ID;
        mPointerId2 = INVALID_POINTER_ID;
        break;
    }
    return true;
  }

  private float lineAngle(MotionEvent event) {
    int index1 = event.findPointerIndex(mPointerId1);
    int index2 = event.findPointerIndex(mPointerId2);
    // atan2 of the y and x gaps gives the line's direction between -180 and 180 degrees, with y
    // growing downwards.
    return (float) Math.toDegrees(Math.atan2(event.getY(index2) - event.getY(index1), event.getX(index2) - event.getX(index1)));
  }
}
