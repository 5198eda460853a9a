// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.Helpers;
import java.util.ArrayList;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
public class CurveHelper {
  public ArrayList<GPUImageFilter> getFilters() { return new ArrayList<>(); }
}
