/*
 * Shows a fixed number of animated drawables in a RecyclerView and reports taps by row position to
 * the listener. No item list is kept: each row finds its drawable by building a name from a prefix
 * plus its position. Because the count comes from the constructor, the drawables need to be
 * numbered consecutively from 0.
 */
package com.zallalin.aplication.template.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zallalin.aplication.template.R;

import pl.droidsonroids.gif.GifImageView;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.ViewHolder>{


  private Context context;
  /**
   * Row count given by the caller; it alone decides how many positions are bound.
   */
  private int count;
  String name;
  GifImageView image;

  public interface OnItemClickListener{
    void onItemClick(int position);
  }


  public class ViewHolder extends RecyclerView.ViewHolder{


    public ViewHolder(@NonNull View itemView) {
      super(itemView);
    }
  }


  private OnItemClickListener listener;

  public GifAdapter(Context context, int count, OnItemClickListener listener) {

    this.context = context;
    this.count = count;
    this.listener = listener;



  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gif, parent, false);
    ViewHolder vh = new ViewHolder(view);
    return vh;
  }

  @Override
  public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

    image = (GifImageView) holder.itemView.findViewById(R.id.gifItem);

    // Name is rebuilt from scratch on every bind, so position 3 gives "rage_3", which is then
    // looked up among this package's drawables.
    name = "rage_";

    name += String.valueOf(position);

    int resID = context.getResources().getIdentifier(name , "drawable", context.getPackageName());

    try {
      image.setImageResource(resID);
    } catch (Exception | OutOfMemoryError ignored){
      Toast.makeText(context, "Glide error", Toast.LENGTH_SHORT).show();
    }



    image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reports the position captured when this row was bound.
        listener.onItemClick(position);
      }
    });
  }

  @Override
  public int getItemCount() {
    return count;
  }


}
