// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.Adapters;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.zallalin.aplication.template.Helpers.Font;
import java.util.ArrayList;
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {
  public interface OnItemClickListener { void onItemClick(Font font); }
  public static class ViewHolder extends RecyclerView.ViewHolder { public ViewHolder(View v) { super(v); } }
  public FontAdapter(Context context, ArrayList<Font> fonts, OnItemClickListener listener) { }
  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
  @Override public void onBindViewHolder(ViewHolder holder, int position) { }
  @Override public int getItemCount() { return 0; }
}
