/*
 * Shows a named GIF drawable resource as a movable sticker on a GifImageView: it draws the
 * GifDrawable offset by _PosX/_PosY, scaled by _ScaleFactor and rotated by _LastAngle about its
 * centre, optionally mirrored, and can lay a single frame snapshot (bitDraw) over it. Touches are
 * handled only while MakerActivity.fromEditGif is set: a pinch changes the scale factor, a rotate
 * gesture changes the angle and a drag moves the offset. A four-corner polygon, polygonTemp, kept
 * in view coordinates, decides whether a down event hits this sticker. Selection is shared through
 * MakerActivity's static _IdOfSelectedView and invalidateOtherStickers. onDraw rebuilds that
 * polygon and invalidates itself on every pass, so the hit area and the animation keep updating.
 */
package com.zallalin.aplication.template.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zallalin.aplication.template.Helpers.Poly.Point;
import com.zallalin.aplication.template.Helpers.Poly.Polygon;
import com.zallalin.aplication.template.MakerActivity;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifImage extends GifImageView{

    // Border line paints
    private Paint _BorderLeftLine;
    private Paint _BorderRightLine;
    private Paint _BorderBottomLine;
    private Paint _BorderTopLine;
    Paint _TestLine;

    // ID of the active pointer.
    private int mActivePointerId = INVALID_POINTER_ID;

    // Coordinates of touch events
    private float mLastTouchX;
    private float mLastTouchY;

    // X-axis offset of the image
    public float _PosX;
    // Y-axis offset of the image
    public float _PosY;

    // Marks that no pointer is active
    private static final int INVALID_POINTER_ID = -1;

    // Scale factor
    public float _ScaleFactor = 1.f;

    // Angle of rotation of the image
    public float _LastAngle = 0.0f;

    // Indicates whether the view is active
    private boolean _Selected = false;

    // Indicates whether the view is reflected
    private boolean _Flipped = false;

    // Horizontal offset of the bottom-left corner
    private float skewX;

    // Vertical offset of the top-right corner
    private float skewY;

    // Image width
    private float _ImageWidth;

    // Image height
    private float _ImageHeight;

    /**
     * Intrinsic width times _ScaleFactor, truncated to int; it is refreshed only in the main
     * constructor and on ACTION_UP, so a pinch changes the hit area only after the finger lifts.
     * Example: 300 px at scale 0.5 gives 150.
     */
    private int _ImageWidthScaled;

    /**
     * Height counterpart of _ImageWidthScaled, with the same truncation and the same refresh
     * points.
     */
    private int _ImageHeightScaled;

    // Rotation and zoom detectors
    private ScaleGestureDetector _ScaleDetector;
    private RotateGestureDetector _RotateDetector;
    private RotateGestureDetector.OnRotationGestureListener _Listener;

    // View ID
    public int _NumberView;

    // Owning MakerActivity
    private MakerActivity mMakerActivity;

    //touch polygon
    private Polygon polygon;
    /**
     * Hit area in view coordinates, tested on ACTION_DOWN; it is rebuilt on ACTION_UP and on every
     * onDraw from the centre, scaled size and angle.
     */
    private Polygon polygonTemp;
    private Point topLeft = new Point(0f, 0f);
    private Point topRight = new Point(0f, 0f);
    private Point bottomRight= new Point(0f, 0f);
    private Point bottomLeft = new Point(0f, 0f);
    /**
     * Holds the same Point objects as the four corner fields, so assigning a corner's x or y also
     * changes the matching entry here.
     */
    private final Point[] points=new Point[4];

    /**
     * Frame snapshot drawn over the GIF; it is visible only while its alpha is non-zero, and
     * onDraw sets its alpha to 0 after each draw.
     */
    public BitmapDrawable bitDraw;

    public Context mContext;

    public GifDrawable gifDrawable;

    /**
     * Resource name, looked up among the app's drawables.
     */
    public String name;
    Matrix matrix;

    public GifImage(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        mContext=context;
        _ScaleDetector=new ScaleGestureDetector(context,new ScaleListener());
        // The RotateListener instance is passed in as the rotate detector's listener, so rotation
        // callbacks arrive in its OnRotation and change _LastAngle.
        _RotateDetector=new RotateGestureDetector(new RotateListener(_Listener));
    }

    public GifImage(Context context, AttributeSet attrs) {
        // Sets only the context; detectors, paints and drawables are created by the other
        // constructors.
        super(context, attrs, 0);
        mContext = context;
    }

    /**
     * Swaps the GIF resource while keeping the current bounds. It needs an existing gifDrawable,
     * because those bounds are read before the swap. _ImageWidth, _ImageHeight and the hit polygon
     * are not recomputed. If loading throws IOException, the previous gifDrawable and bitDraw stay.
     */
    public void setGifImage(String name) {
        Rect bounds = gifDrawable.getBounds();

        //set image
        int id = mContext.getResources().getIdentifier(name , "drawable", mContext.getPackageName());
        this.name=name;

        try {
            gifDrawable = new GifDrawable(getResources(), id);
            bitDraw=new BitmapDrawable();
            // Replaces any frame snapshot from switchBit with an empty drawable at alpha 0, so the
            // new GIF is not covered.
            bitDraw.setAlpha(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //keep the previous bounds
        gifDrawable.setBounds(bounds);
        bitDraw.setBounds(bounds);
    }

    /**
     * Main constructor. gifDrawable and bitDraw must exist before init, since setBorderParams sets
     * their bounds.
     */
    public GifImage(Context context, String name, int number, MakerActivity makerActivity) {
        // Delegates to the three-argument constructor so that both gesture detectors exist before
        // any touch arrives.
        this(context,null,0);
        mContext=context;
        //set image
        int id = context.getResources().getIdentifier(name , "drawable", context.getPackageName());
        this.name=name;
        try {
            gifDrawable = new GifDrawable(getResources(), id);
            bitDraw=new BitmapDrawable();
            bitDraw.setAlpha(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Bounds at the intrinsic size keep drawing in local coordinates (0,0)-(w,h); onDraw then
        // applies offset, scale and rotation with the canvas.
        gifDrawable.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
        bitDraw.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());

        _ImageWidth = gifDrawable.getIntrinsicWidth();
        _ImageHeight = gifDrawable.getIntrinsicHeight();

        // _ScaleFactor is still 1 here, so the scaled size equals the intrinsic size.
        _ImageWidthScaled = (int)(_ImageWidth * _ScaleFactor);
        _ImageHeightScaled = (int)(_ImageHeight * _ScaleFactor);

        _NumberView = number;
        mMakerActivity = makerActivity;

        topLeft.x=0;
        topLeft.y=0;

        // skewX and skewY are 0 unless assigned, so this first polygon is the plain unrotated
        // rectangle at the view origin.
        topRight.x=(int)_ImageWidth;
        topRight.y=0+skewY;

        bottomRight.x=(int)_ImageWidth;
        bottomRight.y=(int)_ImageHeight;

        bottomLeft.x=0+skewX;
        bottomLeft.y=(int)_ImageHeight;

        points[0]=topLeft;
        points[1]=topRight;
        points[2]=bottomRight;
        points[3]=bottomLeft;

        // This hit area assumes offset (0,0) and no rotation; it is replaced on the first onDraw
        // or ACTION_UP.
        polygonTemp=Polygon.Builder()
                .addVertex(topLeft)
                .addVertex(topRight)
                .addVertex(bottomRight)
                .addVertex(bottomLeft)
                .build();

        // init must run after gifDrawable and bitDraw exist, because setBorderParams sets their
        // bounds.
        init(context);
        gifDrawable.start();
    }

    public void switchBit(int out) {
        // Any value other than MakerActivity.noGifs is taken as a frame index. That frame is
        // copied into bitDraw and the GIF is hidden with alpha 0; noGifs hides bitDraw and shows
        // the GIF at full alpha.
        if(out!=MakerActivity.noGifs) {
            Bitmap bmap=Bitmap.createBitmap(gifDrawable.seekToFrameAndGet(out));
            bitDraw=new BitmapDrawable(bmap);
            bitDraw.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
            gifDrawable.setAlpha(0);
        }
        else {
            bitDraw.setAlpha(0);
            gifDrawable.setAlpha(255);
        }
    }

    private void loadImage(Context mContext, Drawable drawable, ImageView imageView) {
        Glide.with(mContext).load(drawable).into(imageView);
    }

    private void init(Context context) {
        // Replaces the scale detector that the three-argument constructor created.
        _ScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Create objects of the image borders
        _BorderLeftLine = new Paint();
        _BorderRightLine = new Paint();
        _BorderBottomLine = new Paint();
        _BorderTopLine = new Paint();
        _TestLine= new Paint();

        // Sets the default color and thickness of the image border
        setBorderParams(Color.RED, 2.0f);

        matrix = new Matrix();
    }

    // Setting the color and thickness of the image border
    private void setBorderParams(int color, float width) {

        _BorderLeftLine.setColor(color);
        _BorderLeftLine.setStrokeWidth(width);

        _BorderRightLine.setColor(color);
        _BorderRightLine.setStrokeWidth(width);

        _BorderBottomLine.setColor(color);
        _BorderBottomLine.setStrokeWidth(width);

        _BorderTopLine.setColor(color);
        _TestLine.setColor(Color.YELLOW);
        _BorderTopLine.setStrokeWidth(width);
        _TestLine.setStrokeWidth(width);

        // Also resets both drawables to their intrinsic bounds, which is why the drawables must
        // exist before this is called.
        gifDrawable.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
        bitDraw.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
    }

    /**
     * Rotates a point about the pivot with the standard 2D formula and truncates each coordinate
     * to int. Example: point (200,100), pivot (100,100), angle π/2 gives (100,200); with y
     * pointing down, a positive angle turns clockwise on screen.
     */
    Point PointAfterRotation(final float _pointX, final float _pointY, final double _angle, final float _pivotX, final float _pivotY)
    {
        Point point = new Point(0f, 0f);
        point.x =(int)(_pivotX + Math.cos(_angle) * (_pointX - _pivotX) - Math.sin(_angle) * (_pointY - _pivotY));
        point.y =(int)(_pivotY + Math.sin(_angle) * (_pointX - _pivotX) + Math.cos(_angle) * (_pointY - _pivotY));

        return point;
    }

    /**
     * Ignores its polygon argument and builds the four corners from centre, half the scaled size
     * and the angle. Example: a 200x100 image, centre (150,100), angle 0 gives (250,150),
     * (50,150), (50,50), (250,50), that is bottom-right, bottom-left, top-left, top-right.
     */
    Point[] RotatedPolygon(Polygon polygon, Point centerPoint, double angle) {
        Point[] point = new Point[4];
        for(int i = 0; i < point.length; i++) point[i] = new Point(0f, 0f);
        // The half sizes use integer division, so an odd scaled width such as 201 gives 100 and
        // the polygon is up to one pixel narrower than the image.
        point[0].x =(float)(centerPoint.x + (_ImageWidthScaled / 2) * Math.cos(angle) - (_ImageHeightScaled / 2) * Math.sin(angle));
        point[0].y =(float)(centerPoint.y + (_ImageHeightScaled / 2) * Math.cos(angle) + (_ImageWidthScaled / 2) * Math.sin(angle));

        point[1].x =(float)(centerPoint.x - (_ImageWidthScaled / 2) * Math.cos(angle) - (_ImageHeightScaled / 2) * Math.sin(angle));
        point[1].y =(float)(centerPoint.y + (_ImageHeightScaled / 2) * Math.cos(angle) - (_ImageWidthScaled / 2) * Math.sin(angle));

        point[2].x =(float)(centerPoint.x - (_ImageWidthScaled / 2) * Math.cos(angle) + (_ImageHeightScaled / 2) * Math.sin(angle));
        point[2].y =(float)(centerPoint.y - (_ImageHeightScaled / 2) * Math.cos(angle) - (_ImageWidthScaled / 2) * Math.sin(angle));

        point[3].x =(float)(centerPoint.x + (_ImageWidthScaled / 2) * Math.cos(angle) + (_ImageHeightScaled / 2) * Math.sin(angle));
        point[3].y =(float)(centerPoint.y - (_ImageHeightScaled / 2) * Math.cos(angle) + (_ImageWidthScaled / 2) * Math.sin(angle));

        return point;
    }

    double DegreesToRadians(float angle)
    {
        // Example: 90 degrees gives π/2, about 1.5708.
        return angle * Math.PI / 180.0f;
    }

    // The method of handling a touch event
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the flag is off, the method returns false at once and the sticker does not react to
        // touches.
        if(MakerActivity.fromEditGif) {
            try {
                // Both detectors see every event before the switch. If either throws, the event is
                // not consumed and the rest of the method is skipped.
                _ScaleDetector.onTouchEvent(ev);
                _RotateDetector.onTouchEvent(ev);
            } catch (Exception e) {
                Log.e("MOTIONEVENT", "StickerImage");
                return false;
            }

            // Event type
            final int eventAction = ev.getAction() & MotionEvent.ACTION_MASK;

            int pointerIndex;
            int pointerId;

            switch (eventAction) {

                // User touched the view
                case MotionEvent.ACTION_DOWN: {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    mLastTouchX = x;
                    mLastTouchY = y;
                    mActivePointerId = ev.getPointerId(0);

                    // Coordinates are truncated to int before the polygon test, as the corners
                    // are.
                    final Point motionEvent = new Point((int)mLastTouchX, (int)mLastTouchY);

                    // On a hit, returning true keeps this view receiving the rest of the gesture.
                    // Selection lives in MakerActivity._IdOfSelectedView, and _Selected stays
                    // false here; only set_Selected turns on the border.
                    if(polygonTemp.contains(motionEvent)){
                        Log.i("TAG", "My view is here: "+_NumberView);
                        _Selected = false;

                        MakerActivity._IdOfSelectedView = _NumberView;
                        MakerActivity.invalidateOtherStickers(_NumberView);
                        invalidate();
                        return true;
                    }else{
                        // On a miss the method ends with false, so Android stops sending this
                        // gesture to this view and the touch can reach the next sticker below,
                        // since every sticker fills the screen.
                        MakerActivity._IdOfSelectedView = -1;
                        _Selected = false;
                        invalidate();
                    }

                    break;
                }

                // User drags the image
                case MotionEvent.ACTION_MOVE: {

                    pointerIndex = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);

                    // Only move if the ScaleGestureDetector isn't processing a gesture.
                    if (!_ScaleDetector.isInProgress()) {
                        // Moves by the change since the previous event. Example: last (100,100),
                        // now (110,95) gives _PosX += 10 and _PosY -= 5.
                        final float dx = x - mLastTouchX;
                        final float dy = y - mLastTouchY;

                        _PosX += dx;
                        _PosY += dy;

                        MakerActivity.invalidateOtherStickers(_NumberView);
                        invalidate();
                    }

                    // The last touch point is updated even during a pinch, so the first drag step
                    // after scaling does not jump.
                    mLastTouchX = x;
                    mLastTouchY = y;

                    break;
                }

                // User lifted the finger: rebuild the touch polygon
                case MotionEvent.ACTION_UP: {
                    setFocusable(false);

                    // The pinch result is applied to the hit area here: a 300x200 image at scale
                    // 0.5 becomes 150x100.
                    _ImageWidthScaled = (int)(_ImageWidth * _ScaleFactor);
                    _ImageHeightScaled = (int)(_ImageHeight * _ScaleFactor);


                    _Selected = false;

                    mActivePointerId = INVALID_POINTER_ID;


                    topLeft.x=_PosX;
                    topLeft.y=_PosY;

                    topRight.x=_ImageWidthScaled + _PosX;
                    topRight.y=_PosY;

                    bottomRight.x=_ImageWidthScaled + _PosX;
                    bottomRight.y=_ImageHeightScaled+ _PosY;

                    bottomLeft.x=_PosX;
                    bottomLeft.y=_ImageHeightScaled+ _PosY;

                    // Centre of the drawn image in view coordinates; onDraw translates by
                    // _PosX/_PosY and rotates about the intrinsic centre, which after scaling
                    // lands at offset plus half the scaled size.
                    final Point center=new Point(_ImageWidthScaled/2+_PosX, _ImageHeightScaled/2+_PosY);

                    topLeft.x=(int)PointAfterRotation(topLeft.x, topLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
                    topLeft.y=(int)PointAfterRotation(topLeft.x, topLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

                    topRight.x=(int)PointAfterRotation(topRight.x, topRight.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
                    topRight.y=(int)PointAfterRotation(topRight.x, topRight.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

                    bottomRight.x=(int)PointAfterRotation(bottomRight.x, bottomRight.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
                    bottomRight.y=(int)PointAfterRotation(bottomRight.x, bottomRight.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

                    bottomLeft.x=(int)PointAfterRotation(bottomLeft.x, bottomLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
                    bottomLeft.y=(int)PointAfterRotation(bottomLeft.x, bottomLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

                    // RotatedPolygon is called once for each vertex with the same arguments, so
                    // the four vertices come from one consistent rotation about the centre.
                    polygonTemp=Polygon.Builder()
                            .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[0])
                            .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[1])
                            .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[2])
                            .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[3]).build();

                    MakerActivity.invalidateOtherStickers(_NumberView);
                    invalidate();
                    break;
                }

                // Gesture was cancelled
                case MotionEvent.ACTION_CANCEL: {
                    mActivePointerId = INVALID_POINTER_ID;

                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Reads the index of the pointer that went up from the action's index bits.
                    pointerIndex = (ev.getAction() &
                            MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                    pointerId = ev.getPointerId(pointerIndex);

                    // The active finger was lifted, switch to the other one
                    if (pointerId == mActivePointerId) {
                        // Only two pointers are considered: if index 0 was lifted, tracking moves
                        // to index 1, and otherwise to index 0.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mLastTouchX = ev.getX(newPointerIndex);
                        mLastTouchY = ev.getY(newPointerIndex);
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                    }

                    break;
                }
            }

            return false;
        }
        return false;
    }

    // Draws the image with its position, scale, rotation and reflection
    @Override
    public void onDraw(Canvas canvas) {
        // Draws the image view's own content before the sticker's transforms are applied.
        super.onDraw(canvas);

        // Paired with restore at the end, so the offset, scale and rotation do not leak into later
        // drawing on this canvas.
        canvas.save();

        if(_Flipped)
        {
            canvas.translate(_PosX, _PosY);
            // The negative x scale mirrors the image about the vertical line at _PosX.
            canvas.scale(-_ScaleFactor, _ScaleFactor);

            // Builds the same polygonTemp as the unflipped branch, so flipping does not change the
            // hit area.
            reflectionTouchPolygon();

            // Rotating by the negated angle about (-w/2, h/2) in mirrored space appears on screen
            // as the positive angle about the image centre, the same turn as the unflipped branch.
            canvas.rotate(-(_LastAngle), -(gifDrawable.getIntrinsicWidth() / 2), gifDrawable.getIntrinsicHeight() / 2);

            // Shifts the drawing back by one intrinsic width, so the mirrored image covers the
            // same screen area, _PosX to _PosX + scale*w, as the unflipped one.
            canvas.translate(-(gifDrawable.getIntrinsicWidth()), 0);
        }
        else
        {
            canvas.translate(_PosX, _PosY);
            canvas.scale(_ScaleFactor, _ScaleFactor);

            canvas.rotate(_LastAngle, (gifDrawable.getIntrinsicWidth() / 2), gifDrawable.getIntrinsicHeight() / 2);

            reflectionRestoreTouchPolygon();
        }

        // The border is drawn in intrinsic coordinates after the transforms, so it moves, scales
        // and turns with the image; its 2 px stroke also scales, e.g. to 1 px at scale 0.5.
        if (_Selected) {
            canvas.drawLine(0, 0, gifDrawable.getIntrinsicWidth(), 0, _BorderTopLine);
            canvas.drawLine(0, gifDrawable.getIntrinsicHeight(), gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight(), _BorderBottomLine);

            canvas.drawLine(0, 0, 0, gifDrawable.getIntrinsicHeight(), _BorderLeftLine);
            canvas.drawLine(gifDrawable.getIntrinsicWidth(), 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight(), _BorderRightLine);

            _TestLine.setStyle(Paint.Style.STROKE);
        }

        gifDrawable.start();
        gifDrawable.draw(canvas);
        // The snapshot is drawn on top of the GIF and then hidden, so after switchBit it appears
        // only in the first pass.
        bitDraw.draw(canvas);
        bitDraw.setAlpha(0);
        // Invalidating on every draw keeps the view redrawing, which advances the GIF and
        // refreshes polygonTemp after each drag step.
        invalidate();

        canvas.restore();
    }

    /**
     * The corner fields are placed one scaled width left of _PosX, following the mirrored x axis,
     * and rotated about the same centre as the unflipped case.
     */
    public void reflectionTouchPolygon(){
        topLeft.x=_PosX-_ImageWidthScaled;
        topLeft.y=_PosY;

        topRight.x=_ImageWidthScaled + _PosX-_ImageWidthScaled;
        topRight.y=_PosY;

        bottomRight.x=_ImageWidthScaled + _PosX-_ImageWidthScaled;
        bottomRight.y=_ImageHeightScaled+ _PosY;

        bottomLeft.x=_PosX-_ImageWidthScaled;
        bottomLeft.y=_ImageHeightScaled+ _PosY;

        final Point center=new Point(_ImageWidthScaled/2+_PosX, _ImageHeightScaled/2+_PosY);

        topLeft.x=(int)PointAfterRotation(topLeft.x, topLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
        topLeft.y=(int)PointAfterRotation(topLeft.x, topLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

        topRight.x=(int)PointAfterRotation(topRight.x, topRight.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
        topRight.y=(int)PointAfterRotation(topRight.x, topRight.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

        bottomRight.x=(int)PointAfterRotation(bottomRight.x, bottomRight.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
        bottomRight.y=(int)PointAfterRotation(bottomRight.x, bottomRight.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

        bottomLeft.x=(int)PointAfterRotation(bottomLeft.x, bottomLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
        bottomLeft.y=(int)PointAfterRotation(bottomLeft.x, bottomLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

        polygonTemp=Polygon.Builder()
                .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[0])
                .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[1])
                .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[2])
                .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[3]).build();
    }

    /**
     * Builds the corners and polygonTemp exactly as ACTION_UP does, from the current offset,
     * scaled size and angle.
     */
    public void reflectionRestoreTouchPolygon(){
        topLeft.x=_PosX;
        topLeft.y=_PosY;

        topRight.x=_ImageWidthScaled + _PosX;
        topRight.y=_PosY;

        bottomRight.x=_ImageWidthScaled + _PosX;
        bottomRight.y=_ImageHeightScaled+ _PosY;

        bottomLeft.x=_PosX;
        bottomLeft.y=_ImageHeightScaled+ _PosY;

        final Point center=new Point(_ImageWidthScaled/2+_PosX, _ImageHeightScaled/2+_PosY);

        topLeft.x=(int)PointAfterRotation(topLeft.x, topLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
        topLeft.y=(int)PointAfterRotation(topLeft.x, topLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

        topRight.x=(int)PointAfterRotation(topRight.x, topRight.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
        topRight.y=(int)PointAfterRotation(topRight.x, topRight.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

        bottomRight.x=(int)PointAfterRotation(bottomRight.x, bottomRight.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
        bottomRight.y=(int)PointAfterRotation(bottomRight.x, bottomRight.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

        bottomLeft.x=(int)PointAfterRotation(bottomLeft.x, bottomLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).x;
        bottomLeft.y=(int)PointAfterRotation(bottomLeft.x, bottomLeft.y, DegreesToRadians(_LastAngle), center.x, center.y).y;

        polygonTemp=Polygon.Builder()
                .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[0])
                .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[1])
                .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[2])
                .addVertex(RotatedPolygon(polygon,center,DegreesToRadians(_LastAngle))[3]).build();
    }


    public void set_NumberView(int _idViews)
    {
        _NumberView=_idViews;
    }

    public void setFlipped(boolean flag)
    {
        _Flipped = flag;
    }
    public boolean getFlipped()
    {
        return _Flipped;
    }

    /**
     * Setting true is the only way the red border gets drawn; the touch handler sets _Selected
     * only to false.
     */
    public void set_Selected(boolean flag) { _Selected = flag; }

    // scaling listener
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Multiplies the current factor by the gesture's step, then clamps the result. Example:
         * 1.8 × 1.25 = 2.25 is clamped to 2.0, and 0.35 × 0.5 = 0.175 is raised to 0.3.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Apply the user's zoom gesture
            _ScaleFactor *= detector.getScaleFactor();

            // Scale factor between 0.3 and 2.0
            _ScaleFactor = Math.max(0.3f, Math.min(_ScaleFactor, 2.0f));
            invalidate();
            return true;
        }
    }

    // handling rotation
    private class RotateListener extends RotateGestureDetector implements RotateGestureDetector.OnRotationGestureListener {
        public RotateListener(OnRotationGestureListener listener) {
            super(listener);
        }
        /**
         * _LastAngle is used as degrees by canvas.rotate and by DegreesToRadians; subtracting the
         * reported angle sets the turn direction.
         */
        @Override
        public boolean OnRotation(RotateGestureDetector rotateDetector) {
            // The value of the rotation angle of the object
            _LastAngle -= rotateDetector.getAngle();

            // The return value is false after every step; the angle change has already been
            // stored.
            return false;
        }
    }

    /**
     * Always takes MakerActivity's display size and ignores the measure specs, so _PosX, _PosY and
     * touch points share one full-screen frame. This needs mMakerActivity, which only the
     * four-argument constructor sets.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mMakerActivity.displayWidth, mMakerActivity.displayHeight);
    }
}
