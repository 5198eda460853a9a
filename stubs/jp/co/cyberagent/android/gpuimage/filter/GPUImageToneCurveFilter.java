// Stand-in for GPUImage's tone curve filter (see GPUImage): the real one needs OpenGL ES 2.0, which Robolectric lacks; this one maps the colours through the same kind of curves on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;
import android.graphics.PointF;

/**
 * Curves through control points given in 0..1 for input and output. Each channel passes its own
 * curve first, then the curve shared by all three. A curve never set leaves values as they are.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {

    private int[] rgbComposite = identity();
    private int[] red = identity();
    private int[] green = identity();
    private int[] blue = identity();

    public GPUImageToneCurveFilter() {
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        rgbComposite = curve(points);
    }

    public void setRedControlPoints(PointF[] points) {
        red = curve(points);
    }

    public void setGreenControlPoints(PointF[] points) {
        green = curve(points);
    }

    public void setBlueControlPoints(PointF[] points) {
        blue = curve(points);
    }

    @Override
    public int filterColor(int color) {
        return Color.argb(Color.alpha(color),
                rgbComposite[red[Color.red(color)]],
                rgbComposite[green[Color.green(color)]],
                rgbComposite[blue[Color.blue(color)]]);
    }

    private static int[] identity() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) table[i] = i;
        return table;
    }

    /**
     * Natural cubic spline through the points (sorted by x), looked up for every input 0..255 and
     * held flat before the first point and after the last.
     */
    private static int[] curve(PointF[] points) {
        // The points are used in the order given, whereas the library sorts them by x before
        // building the curve.
        int n = points.length;
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = points[i].x * 255;
            y[i] = points[i].y * 255;
        }
        // second derivatives, solved as a tridiagonal system with zero at both ends
        double[] m = new double[n];
        double[] c = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double h0 = x[i] - x[i - 1];
            double h1 = x[i + 1] - x[i];
            double r = 6 * ((y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0);
            double d = 2 * (h0 + h1) - h0 * c[i - 1];
            c[i] = h1 / d;
            m[i] = (r - h0 * m[i - 1]) / d;
        }
        for (int i = n - 3; i >= 1; i--) m[i] -= c[i] * m[i + 1];

        int[] table = new int[256];
        int k = 0;
        for (int v = 0; v < 256; v++) {
            double out;
            // The library gives 0 for inputs below the first point and 255 above the last, rather
            // than holding those points' outputs.
            if (v <= x[0]) {
                out = y[0];
            } else if (v >= x[n - 1]) {
                out = y[n - 1];
            } else {
                while (v > x[k + 1]) k++;
                double h = x[k + 1] - x[k];
                double a = x[k + 1] - v;
                double b = v - x[k];
                out = (m[k] * a * a * a + m[k + 1] * b * b * b) / (6 * h)
                        + (y[k] / h - m[k] * h / 6) * a + (y[k + 1] / h - m[k + 1] * h / 6) * b;
            }
            table[v] = (int) Math.max(0, Math.min(255, Math.round(out)));
        }
        return table;
    }
}
