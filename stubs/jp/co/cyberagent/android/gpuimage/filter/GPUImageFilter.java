// SHELL: compile-only placeholder, to be written for real
package jp.co.cyberagent.android.gpuimage.filter;
public class GPUImageFilter {
}
