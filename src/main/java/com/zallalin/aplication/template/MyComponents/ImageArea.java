/*
 * Draws a photo with stickers and texts over it and lets the user drag, pinch and twist the
 * topmost sticker or text under a finger. Touch selects an Img and changes its centre, scale and
 * angle; onDraw renders the list with canvas transforms, and area() rebuilds the same transform as
 * a polygon, so hit tests match the drawing. width and height must be set before images are added,
 * because a new Img is centred from them and the photo is stretched to them.
 */
package com.zallalin.aplication.template.MyComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zallalin.aplication.template.Helpers.Poly.Point;
import com.zallalin.aplication.template.Helpers.Poly.Polygon;
import com.zallalin.aplication.template.Helpers.RotateGestureDetector;
import com.zallalin.aplication.template.MakerActivity;

import java.util.ArrayList;

/**
 * The photo with the stickers and texts over it. images is the drawing order: the photo
 * (resourceType 1) first, then stickers (0) and texts (2) as they were added. The photo fills the
 * area; every other image has its own centre, scale and angle, which touch changes as GifImage does
 * for gifs.
 */
public class ImageArea extends View {

    /**
     * When true, the next image added takes the place, scale, angle and id of the image removed
     * last by removeSelected, so a replaced sticker or an edited text stays where it was. It is
     * cleared once used.
     */
    public static boolean lookAtLastValues;

    /**
     * The last entry is on top and is hit-tested first; replaceImage and selectLastImageByType
     * rely on this order.
     */
    public ArrayList<Img> images = new ArrayList<>();

    // Marks that no pointer is active
    private static final int INVALID_POINTER_ID = -1;

    private int width;
    private int height;
    /**
     * What lookAtLastValues copies from, so removeSelected must run before that flag is raised.
     */
    private Img lastRemoved;

    // The image the current gesture moves, scales and turns
    private Img touched;
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mLastTouchX;
    private float mLastTouchY;

    private ScaleGestureDetector _ScaleDetector;
    private RotateGestureDetector _RotateDetector;
    private Paint squarePaint;
    private Paint bitmapPaint;

    public class Img {
        public int id;
        public int resourceType;
        /**
         * Data kept with the image for the caller; ImageArea itself never reads it.
         */
        public Object characteristic;
        public Bitmap nativeBitmap;

        // Centre in view coordinates, scale factor and clockwise angle in degrees
        float x;
        float y;
        float scale = 1f;
        float angle;
        /**
         * getSelectedImage returns the first selected entry in drawing order, so it relies on at
         * most one being selected.
         */
        boolean selected;

        // A new image starts unturned at its natural size in the middle of the area.
        Img(int id, Bitmap bitmap, int resourceType, Object characteristic) {
            this.id = id;
            this.nativeBitmap = bitmap;
            this.resourceType = resourceType;
            this.characteristic = characteristic;
            // width and height are read when the Img is made; while they are still 0 the image
            // starts at the top-left corner.
            x = width / 2f;
            y = height / 2f;
        }

        public void hideSquere() {
            // Only clears the flag; the square goes away on the next redraw, which this method
            // does not request.
            selected = false;
        }

        // The drawn rectangle, turned with the image, for hit tests.
        Polygon area() {
            double radians = Math.toRadians(angle);
            float cos = (float) Math.cos(radians);
            float sin = (float) Math.sin(radians);
            float halfWidth = nativeBitmap.getWidth() * scale / 2f;
            float halfHeight = nativeBitmap.getHeight() * scale / 2f;
            float[] corners = {-halfWidth, -halfHeight, halfWidth, -halfHeight, halfWidth, halfHeight, -halfWidth, halfHeight};
            Polygon.Builder builder = Polygon.Builder();
            for (int i = 0; i < corners.length; i += 2) {
                // Each corner offset is turned by the angle with x cos - y sin and x sin + y cos,
                // then moved to the centre, as onDraw does. E.g. a 100x50 sticker at (200, 300),
                // scale 1, angle 90: corner (-50, -25) maps to (225, 250).
                builder.addVertex(new Point(x + corners[i] * cos - corners[i + 1] * sin, y + corners[i] * sin + corners[i + 1] * cos));
            }
            return builder.build();
        }
    }

    public ImageArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        _ScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factor between 0.3 and 2.0, as for gifs
                touched.scale = Math.max(0.3f, Math.min(touched.scale * detector.getScaleFactor(), 2.0f));
                invalidate();
                return true;
            }
        });
        _RotateDetector = new RotateGestureDetector(new RotateGestureDetector.OnRotationGestureListener() {
            @Override
            public boolean OnRotation(RotateGestureDetector rotationDetector) {
                // E.g. a clockwise finger turn with a delta of -5 raises the angle from 10 to 15
                // degrees.
                touched.angle -= rotationDetector.getAngle();
                invalidate();
                return true;
            }
        });
        squarePaint = new Paint();
        squarePaint.setStyle(Paint.Style.STROKE);
        squarePaint.setColor(Color.RED);
        squarePaint.setStrokeWidth(2.0f);
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    // The size of the area, given before layout so that images added at once are placed in it.
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Adds the photo from its file. A portrait photo is turned by 270 degrees, as
     * MakerActivity.setImageWithFilter turns it, so that a filtered photo keeps the same orientation.
     */
    public void addImage(String path, int resourceType, Object characteristic) {
        Bitmap photo = BitmapFactory.decodeFile(path);
        // Only a taller-than-wide photo is turned; a square one is kept as it is.
        if (photo.getWidth() < photo.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(270);
            // The matrix gives a new bitmap with width and height swapped, e.g. 3000x4000 becomes
            // 4000x3000.
            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        }
        // The photo gets id 0 and is stretched over the area in onDraw, so its centre, scale and
        // angle play no part.
        images.add(new Img(0, photo, resourceType, characteristic));
        invalidate();
    }

    public void addImage(int id, Bitmap bitmap, int resourceType, Object characteristic) {
        Img img = new Img(id, bitmap, resourceType, characteristic);
        // The flag is read once and cleared here, so only the first image added after a removal
        // inherits its values.
        if (lookAtLastValues) {
            img.id = lastRemoved.id;
            img.x = lastRemoved.x;
            img.y = lastRemoved.y;
            img.scale = lastRemoved.scale;
            img.angle = lastRemoved.angle;
            lookAtLastValues = false;
        }
        images.add(img);
        invalidate();
    }

    // Puts back a text during its edit; its id comes from the removed one through lookAtLastValues.
    public void addImage(Bitmap bitmap, int resourceType, Object characteristic) {
        addImage(0, bitmap, resourceType, characteristic);
    }

    // Replaces images[index] in the drawing order, keeping its id.
    public void replaceImage(Bitmap bitmap, int resourceType, Object characteristic, int index) {
        // The new Img starts centred and unturned again: only the id and the list position carry
        // over.
        images.set(index, new Img(images.get(index).id, bitmap, resourceType, characteristic));
        invalidate();
    }

    /**
     * Selects the topmost image of the type as a touch would: MakerActivity records its id and
     * deselects everything else, then its square shows.
     */
    public void selectLastImageByType(int resourceType) {
        // Searching from the end finds the topmost image of the type; when there is none nothing
        // changes.
        for (int i = images.size() - 1; i >= 0; i--) {
            Img img = images.get(i);
            if (img.resourceType == resourceType) {
                select(img);
                return;
            }
        }
    }

    // Null when nothing in the area is selected, e.g. after a gif was touched.
    public Img getSelectedImage() {
        for (Img img : images) {
            if (img.selected) return img;
        }
        return null;
    }

    public void removeSelected() {
        // With nothing selected lastRemoved becomes null and the list stays the same, since no
        // entry equals null.
        lastRemoved = getSelectedImage();
        images.remove(lastRemoved);
        invalidate();
    }

    private void select(Img img) {
        MakerActivity.invalidateOtherStickers(img.id);
        img.selected = true;
        invalidate();
    }

    // The topmost sticker or text under the point; the photo is never picked.
    private Img imageAt(float x, float y) {
        Point point = new Point(x, y);
        for (int i = images.size() - 1; i >= 0; i--) {
            Img img = images.get(i);
            // area() is rebuilt for each candidate on every down, so hit tests follow the current
            // place, scale and angle.
            if (img.resourceType != 1 && img.area().contains(point)) return img;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both detectors see every event first, so pinch and turn change the touched image
        // alongside the drag.
        _ScaleDetector.onTouchEvent(ev);
        _RotateDetector.onTouchEvent(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Only a down on a sticker or text takes the gesture; a miss leaves it to the views
                // below and keeps the selection as it is.
                touched = imageAt(ev.getX(), ev.getY());
                if (touched == null) return false;
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                select(touched);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The index is looked up by id each time, because indices shift as fingers go down
                // and up.
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                float x = ev.getX(pointerIndex);
                float y = ev.getY(pointerIndex);
                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!_ScaleDetector.isInProgress()) {
                    // The centre moves by the finger's step since the previous event, e.g. x going
                    // from 100 to 112 moves the image 12 pixels right.
                    touched.x += x - mLastTouchX;
                    touched.y += y - mLastTouchY;
                    invalidate();
                }
                // The last position is updated even during a pinch, so the drag does not jump when
                // the pinch ends.
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = ev.getActionIndex();
                // The active finger was lifted, switch to the other one
                if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                    // With two fingers down the other one has index 1 or 0; the drag goes on from
                    // its position so the image does not jump.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Img img : images) {
            if (img.resourceType == 1) {
                // The photo is stretched to width by height whatever its aspect ratio, and drawn
                // first as the background.
                canvas.drawBitmap(img.nativeBitmap, null, new Rect(0, 0, width, height), bitmapPaint);
                continue;
            }
            float halfWidth = img.nativeBitmap.getWidth() / 2f;
            float halfHeight = img.nativeBitmap.getHeight() / 2f;
            canvas.save();
            // Translate, rotate, then scale, with the bitmap drawn centred on the origin: it
            // scales and turns about its own centre, as area() assumes.
            canvas.translate(img.x, img.y);
            canvas.rotate(img.angle);
            canvas.scale(img.scale, img.scale);
            canvas.drawBitmap(img.nativeBitmap, -halfWidth, -halfHeight, bitmapPaint);
            // MakerActivity sets SAVE while it takes a snapshot, which must not show the square.
            if (img.selected && !MakerActivity.SAVE) {
                // The square is drawn in the scaled space, so its stroke grows thicker with the
                // scale.
                canvas.drawRect(-halfWidth, -halfHeight, halfWidth, halfHeight, squarePaint);
            }
            canvas.restore();
        }
    }
}
