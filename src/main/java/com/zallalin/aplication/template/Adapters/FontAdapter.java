/*
 * Lists fonts by name, each row drawn in its own typeface from the assets, with a check mark on
 * the picked one. The picked index lives in shared preferences rather than in the adapter, so it
 * outlives the list. A tap stores the new index, rebinds the old and new rows so the mark moves,
 * then hands the font to the listener.
 */
package com.zallalin.aplication.template.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalin.aplication.template.Helpers.Font;
import com.zallalin.aplication.template.R;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder>{

  LayoutInflater inflater;
  Context context;
  ArrayList<Font> data;

  SharedPreferences sp;
  SharedPreferences.Editor edit;
  /**
   * Copy of the stored index, refreshed on every bind; a tap reads it as the row whose mark must
   * go.
   */
  int checked;

  OnItemClickListener listener;

  public static class ViewHolder extends RecyclerView.ViewHolder{

    private TextView fontName;
    private ImageView fontCheck;

    public ViewHolder(View itemView) {
      super(itemView);

      fontName = (TextView) itemView.findViewById(R.id.fontName);
      fontCheck = (ImageView) itemView.findViewById(R.id.fontCheck);
    }
  }

  public interface OnItemClickListener{

    void onItemClick(Font font);
  }

  public FontAdapter(Context context, ArrayList<Font> data, OnItemClickListener listener) {
    this.context = context;
    this.data = data;

    inflater = LayoutInflater.from(this.context);

    this.listener = listener;

    // The picked row's index is kept under CHECK_F in the "FONT" file; KeyboardActivity sets it
    // to -1, no row checked, for a new text.
    sp = this.context.getSharedPreferences("FONT", Context.MODE_PRIVATE);
    edit = sp.edit();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = inflater.inflate(R.layout.item_font, parent, false);

    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {

    final Font font = data.get(position);

    holder.fontName.setText(font.getName());
    // The typeface is read from the assets on every bind, not cached, so each row coming into view
    // loads its font file again.
    holder.fontName.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + font.getFile()));

    checked = sp.getInt("CHECK_F", -1);
    // INVISIBLE rather than GONE keeps the mark's space, so checked and unchecked rows line up the
    // same.
    holder.fontCheck.setVisibility(checked == position ? View.VISIBLE : View.INVISIBLE);

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        int lastActive = checked;
        checked = position;
        // apply writes to disk in the background but updates the in-memory values at once, so the
        // rebinds below already read the new index.
        edit.putInt("CHECK_F", checked);
        edit.apply();

        // Both rows are rebound: the old one hides its mark and the new one shows it; tapping the
        // checked row again just redraws it.
        notifyItemChanged(lastActive);
        notifyItemChanged(position);

        listener.onItemClick(font);
      }
    });
  }

  @Override
  public int getItemCount() {
    return data.size();
  }
}
