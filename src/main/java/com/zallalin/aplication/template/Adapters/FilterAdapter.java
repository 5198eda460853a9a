// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.Adapters;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
  public interface OnItemClickListener { void onItemClick(int number, GPUImageFilter filter); }
  public static class ViewHolder extends RecyclerView.ViewHolder { public ViewHolder(View v) { super(v); } }
  public FilterAdapter(Context context, GPUImage gpuImage, ArrayList<GPUImageFilter> filters, OnItemClickListener listener) { }
  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
  @Override public void onBindViewHolder(ViewHolder holder, int position) { }
  @Override public int getItemCount() { return 0; }
}
