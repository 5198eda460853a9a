/*
 * Draws outlined text by running TextView's own drawing twice per frame: first stroked in
 * strokeColor, then filled with the saved text colours on top. The setTextSize override caps every
 * size, in any unit, at maxTextSize pixels. onDraw and invalidate share the drawingStroke flag, so
 * swapping colours in the middle of a draw does not schedule another draw. setStroke and
 * setMaxTextSize only store values: the outline shows on the next draw, and the cap applies only
 * to later size calls.
 */
package com.zallalin.aplication.template.MyComponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that draws its text twice: first as a stroke in the outline colour, then filled in the
 * text colour on top of it.
 */
public class MyTextView extends TextView {

    /**
     * Stays 0 until setStroke is called; it is passed unchanged to Paint.setStrokeWidth as pixels.
     */
    private int strokeWidth;
    private int strokeColor;
    // In pixels; no limit until setMaxTextSize is called.
    private float maxTextSize = Float.MAX_VALUE;
    /**
     * True only between the two colour swaps in onDraw.
     */
    private boolean drawingStroke;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStroke(int width, int color) {
        strokeWidth = width;
        strokeColor = color;
    }

    /**
     * The size is in scaled pixels, like setTextSize(float).
     */
    public void setMaxTextSize(int size) {
        // Text already sized is not shrunk here; only later setTextSize calls are capped.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Converting first puts both sides of the min in pixels. For example, with a 2x font
        // scale, a 20sp maximum is 40 px, so setTextSize(SP, 30) gives 60 px and is cut to 40 px.
        float px = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(px, maxTextSize));
    }

    // TextView paints with its current text colour, so the colour is swapped for the stroke pass;
    // the invalidate that setTextColor asks for is dropped meanwhile.
    @Override
    public void invalidate() {
        if (!drawingStroke)
            super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole ColorStateList is kept, not just the current colour, so the fill pass gets
        // back any state-dependent colours.
        ColorStateList fill = getTextColors();
        Paint paint = getPaint();
        // Must be set before setTextColor, whose invalidate would otherwise start a new draw on
        // every frame.
        drawingStroke = true;
        setTextColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        super.onDraw(canvas);
        // Without going back to FILL, the second pass would stroke again.
        paint.setStyle(Paint.Style.FILL);
        setTextColor(fill);
        // Cleared only after the fill colour is restored, so that swap's invalidate is also
        // swallowed.
        drawingStroke = false;
        super.onDraw(canvas);
    }
}
