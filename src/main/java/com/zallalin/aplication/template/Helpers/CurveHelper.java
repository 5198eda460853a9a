/*
 * Builds the fixed, ordered list of filters the editor offers: a pass-through first, then
 * tone-curve filters that bend some or all colour channels through three or four control points.
 * The list order is the row order in the filter list, so index 0 always means no filter. Each call
 * makes a new list with new filter objects.
 */
package com.zallalin.aplication.template.Helpers;

import android.graphics.PointF;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * The filters offered in the editor, as colour curves. Control points are pairs of input and
 * output in 0..1.
 */
public class CurveHelper {

  public ArrayList<GPUImageFilter> getFilters() {
    ArrayList<GPUImageFilter> filters = new ArrayList<>();

    // The plain filter draws the photo as it is, so the first row takes the filter off.
    filters.add(new GPUImageFilter());

    GPUImageToneCurveFilter warm = new GPUImageToneCurveFilter();
    // Red at mid-tone lifted to 0.6 and blue lowered to 0.4, with both ends fixed, warms the
    // middle tones and leaves black and white as they were.
    warm.setRedControlPoints(points(0f, 0f, 0.5f, 0.6f, 1f, 1f));
    warm.setBlueControlPoints(points(0f, 0f, 0.5f, 0.4f, 1f, 1f));
    filters.add(warm);

    GPUImageToneCurveFilter cool = new GPUImageToneCurveFilter();
    cool.setRedControlPoints(points(0f, 0f, 0.5f, 0.42f, 1f, 1f));
    cool.setBlueControlPoints(points(0f, 0f, 0.5f, 0.6f, 1f, 1f));
    filters.add(cool);

    GPUImageToneCurveFilter contrast = new GPUImageToneCurveFilter();
    // An S-curve: 0.25 drops to 0.18 and 0.75 rises to 0.82, so contrast grows around the middle.
    contrast.setRgbCompositeControlPoints(points(0f, 0f, 0.25f, 0.18f, 0.75f, 0.82f, 1f, 1f));
    filters.add(contrast);

    GPUImageToneCurveFilter bright = new GPUImageToneCurveFilter();
    bright.setRgbCompositeControlPoints(points(0f, 0f, 0.5f, 0.65f, 1f, 1f));
    filters.add(bright);

    GPUImageToneCurveFilter fade = new GPUImageToneCurveFilter();
    // Black raised to 0.15 and white lowered to 0.92 narrow the output range, which washes out the
    // photo.
    fade.setRgbCompositeControlPoints(points(0f, 0.15f, 0.5f, 0.55f, 1f, 0.92f));
    filters.add(fade);

    GPUImageToneCurveFilter vintage = new GPUImageToneCurveFilter();
    vintage.setRedControlPoints(points(0f, 0.1f, 0.5f, 0.58f, 1f, 0.95f));
    vintage.setGreenControlPoints(points(0f, 0.05f, 0.5f, 0.5f, 1f, 0.9f));
    vintage.setBlueControlPoints(points(0f, 0.2f, 0.5f, 0.45f, 1f, 0.8f));
    filters.add(vintage);

    return filters;
  }

  // Pairs of x, y in order: points(0, 0, 1, 1) is the straight line.
  private PointF[] points(float... xy) {
    // An odd number of values loses the last one, as length / 2 rounds down.
    PointF[] points = new PointF[xy.length / 2];
    for (int i = 0; i < points.length; i++) {
      points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
    }
    return points;
  }
}
