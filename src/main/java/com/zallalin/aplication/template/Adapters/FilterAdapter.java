/*
 * Shows one preview row per filter in a list: every row draws the same GPUImage photo through its
 * own filter, and a tap reports the row and its filter to the listener. The adapter holds the
 * caller's filter list and GPUImage, so the row count follows that list, and the shared GPUImage
 * is left with the filter of whichever row was bound last.
 */
package com.zallalin.aplication.template.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallalin.aplication.template.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder>{

  private GPUImage gpuImage;
  private ArrayList<GPUImageFilter> filters;
  private OnItemClickListener listener;

  /**
   * Receives the tapped row's index and the same filter instance that the list holds at that
   * index.
   */
  public interface OnItemClickListener{
    void onItemClick(int number, GPUImageFilter filter);
  }

  public class ViewHolder extends RecyclerView.ViewHolder{

    ImageView image;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.imageItem);
    }
  }

  /**
   * gpuImage already holds the small photo; each row shows it through its own filter.
   */
  public FilterAdapter(Context context, GPUImage gpuImage, ArrayList<GPUImageFilter> filters, OnItemClickListener listener) {
    this.gpuImage = gpuImage;
    this.filters = filters;
    this.listener = listener;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
    // Setting the filter and reading the bitmap back must stay together, because the GPUImage is
    // shared by all rows; the bitmap taken here is the only record of this row's look.
    gpuImage.setFilter(filters.get(position));
    holder.image.setImageBitmap(gpuImage.getBitmapWithFilterApplied());

    holder.image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onItemClick(position, filters.get(position));
      }
    });
  }

  @Override
  public int getItemCount() {
    return filters.size();
  }
}
