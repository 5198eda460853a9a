// Stand-in for GPUImage's base filter (see GPUImage): served, but the library renders with OpenGL ES 2.0, which Robolectric lacks; here a filter is a per-pixel colour mapping done on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * The base filter draws the image as it is, so its mapping returns each colour unchanged.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** Maps one ARGB colour; subclasses change it, this one keeps it. */
    public int filterColor(int color) {
        return color;
    }
}
