/*
 * Shows a fixed number of numbered drawables as list rows and reports the tapped row number. There
 * is no data list: the row index alone builds the drawable name from the prefix, so the count
 * given to the constructor decides how many names are tried, and a subclass such as FrameAdapter
 * changes only the prefix.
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

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder>{

  private Context context;
  private int count;
  private String prefix;
  private OnItemClickListener listener;

  public interface OnItemClickListener{
    void onItemClick(int number);
  }

  public class ViewHolder extends RecyclerView.ViewHolder{

    ImageView image;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.imageItem);
    }
  }

  /**
   * count is how many stickers are unlocked, so rows 0 to count-1 show small_sticker_0 onwards.
   */
  public StickerAdapter(Context context, int count, OnItemClickListener listener) {
    this(context, count, listener, "small_sticker_");
  }

  // Row i shows the drawable named prefix + i.
  StickerAdapter(Context context, int count, OnItemClickListener listener, String prefix) {
    this.context = context;
    this.count = count;
    this.listener = listener;
    this.prefix = prefix;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
    // getIdentifier looks the name up at run time, e.g. prefix small_sticker_ and row 3 give
    // small_sticker_3; it returns 0 when no drawable has that name.
    int resID = context.getResources().getIdentifier(prefix + String.valueOf(position), "drawable", context.getPackageName());
    holder.image.setImageResource(resID);

    holder.image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The row number picks the big drawable of the same number: sticker_, or big_frame_ where
        // 0 clears the frame.
        listener.onItemClick(position);
      }
    });
  }

  @Override
  public int getItemCount() {
    return count;
  }
}
