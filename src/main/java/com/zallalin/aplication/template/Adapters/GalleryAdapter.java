/*
 * Shows the photos at the given file paths as a grid of thumbnails and reports the tapped path to
 * the listener. Loading and caching of each picture is left to the shared ImageLoader, so binding
 * only hands it an address and the target view; the row count always follows the caller's path
 * list.
 */
package com.zallalin.aplication.template.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalin.aplication.template.R;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{

  Context mContext;
  ArrayList<String> paths;

  OnItemClickListener listener;

  public interface OnItemClickListener{

    void onItemClick(String path);
  }

  public class ViewHolder extends RecyclerView.ViewHolder{

    ImageView image;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.galleryItem);
    }
  }

  public GalleryAdapter(Context mContext, ArrayList<String> paths, OnItemClickListener listener) {
    this.mContext = mContext;
    this.paths = paths;
    this.listener = listener;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.item_gallery, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

    // The loader is configured by LoadingActivity.initImageLoader; it reads local files only
    // through a file:// address.
    ImageLoader.getInstance().displayImage("file://" + paths.get(position), holder.image);

    holder.image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The path is looked up again at tap time, by the position captured when the row was
        // bound.
        listener.onItemClick(paths.get(position));
      }
    });
  }

  @Override
  public int getItemCount() {
    return paths.size();
  }
}
