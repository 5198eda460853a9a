/*
 * Lists Link items in a RecyclerView. Each row shows the link's name and an icon read from the
 * app's assets, and passes the tapped Link to the listener. The list is the caller's own object,
 * not a copy, so its size drives getItemCount and clicks read it at tap time.
 */
package com.zallalin.aplication.template.Adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalin.aplication.template.Helpers.Link;
import com.zallalin.aplication.template.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder>{

  Context mContext;
  /**
   * Same list object the caller passed in; changes made by the caller show up only after the
   * caller notifies the adapter.
   */
  ArrayList<Link> links;
  ConstraintLayout root;
  ImageView icon;
  TextView text;

  OnItemClickListener listener;

  public interface OnItemClickListener{

    void onItemClick(Link item);
  }

  public class ViewHolder extends RecyclerView.ViewHolder{

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
    }
  }
  public MoreAppsAdapter(Context mContext, ArrayList<Link> links, OnItemClickListener listener) {
    this.mContext = mContext;
    this.links = links;
    this.listener = listener;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false);
    ViewHolder vh = new ViewHolder(view);
    return vh;
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

    root = (ConstraintLayout) holder.itemView.findViewById(R.id.rootItemMA);
    icon = (ImageView) holder.itemView.findViewById(R.id.iconMain);
    // Views are looked up again on every bind and stored in shared fields, so these fields always
    // point at the row bound most recently.
    text = (TextView) holder.itemView.findViewById(R.id.textMain);


    text.setText(links.get(position).getName());

    AssetManager assetManager = mContext.getAssets();
    InputStream istr;
    Drawable drawable = null;

    try {
      // Icons are read from the assets folder "icons/" using the link's file name. If the file
      // cannot be opened, the row shows no icon and still opens its own link.
      istr = assetManager.open("icons/" + links.get(position).getFile());
      // A null source name is passed, so the drawable carries no name; only the decoded image is
      // used.
      drawable = Drawable.createFromStream(istr, null);
      icon.setImageDrawable(drawable);
      // The stream is closed only after a successful decode, because an IOException thrown by open
      // or decode jumps straight to the catch.
      istr.close();

    } catch (IOException io) {

      // Clearing is needed because a recycled row view may still show the icon of the row it
      // displayed before.
      icon.setImageDrawable(null);
    }

    root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The Link is read from the list when the tap happens, using the position captured at
        // bind.
        listener.onItemClick(links.get(position));
      }
    });

  }

  @Override
  public int getItemCount() {
    // An empty list gives zero rows.
    return links.size();
  }


}
