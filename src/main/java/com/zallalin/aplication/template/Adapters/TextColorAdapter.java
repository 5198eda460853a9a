/*
 * Shows color ints as swatches clipped to a mask drawable and puts a check mark on the saved
 * selection. A tap saves the new index to the "FONT" preferences and redraws the old and new rows.
 * It then gives the color to the listener and stores it in Constants. The static
 * KeyboardActivity.fontOrBorder decides, at bind and at tap time, whether the font key and font
 * color or the outline key and outline color are used.
 */
package com.zallalin.aplication.template.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallalin.aplication.template.Helpers.Constants;
import com.zallalin.aplication.template.KeyboardActivity;
import com.zallalin.aplication.template.R;

import java.util.ArrayList;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ViewHolder>{

  LayoutInflater inflater;
  Context context;
  /**
   * Private copy built in the constructor, so later edits to the caller's list do not affect this
   * adapter.
   */
  ArrayList<Integer> data;

  SharedPreferences sp;
  SharedPreferences.Editor edit;
  /**
   * Index of the checked row. It is reloaded from preferences on every bind, and the default 0
   * checks the first row when nothing has been saved.
   */
  int checked;

  OnItemClickListener listener;

 public static class ViewHolder extends RecyclerView.ViewHolder{

    private ImageView imgQueue;
    private RelativeLayout rootView;
    private ImageView imgCheckDialog;

    int position;

    public ViewHolder(View itemView) {
      super(itemView);

      imgQueue = (ImageView) itemView.findViewById(R.id.imgQueue);
      imgCheckDialog = (ImageView)itemView.findViewById(R.id.imgCheckDialog);
    }
  }

  public interface OnItemClickListener{

    void onItemClick(int color);
  }

  public TextColorAdapter(Context context, ArrayList<Integer> data, OnItemClickListener listener) {
    this.context = context;
    this.data = new ArrayList<>();
    this.data.addAll(data);

    inflater = LayoutInflater.from(this.context);

    this.listener = listener;

    sp = this.context.getSharedPreferences("FONT", Context.MODE_PRIVATE);
    edit = sp.edit();
    edit.apply();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = inflater.inflate(R.layout.item_color, parent, false);
    ViewHolder viewHolder = new ViewHolder(view);

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {

    holder.position = position;

    holder.imgCheckDialog.setVisibility(View.INVISIBLE);

    // Solid source swatch; its 120x120 size only matters for the scale factors computed below.
    Bitmap colorBitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);

    try {
      // If reading the color fails, the swatch falls back to black.
      colorBitmap.eraseColor(data.get(position));
    } catch (Exception e) {
      colorBitmap.eraseColor(Color.BLACK);
    }



    // Clip the solid color swatch to the shape of the thumb mask
    Bitmap mask = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("thumb_mask", "drawable", context.getPackageName()));

    // Output takes the mask's size, so every swatch ends up with the mask's outline.
    Bitmap output = Bitmap.createBitmap(mask.getWidth(),
      mask.getHeight(), Bitmap.Config.ARGB_4444);
    Canvas canvas = new Canvas(output);

    Paint paint = new Paint();

    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setDither(false);

    // The mask is drawn first so that its alpha becomes the destination SRC_IN keeps.
    canvas.drawBitmap(mask,new Matrix(), paint);

    Matrix m = new Matrix();
    // Stretches the swatch to cover the mask; for a 240x240 mask both factors are 240/120 = 2.0.
    m.postScale((float) mask.getWidth() / colorBitmap.getWidth(), (float) mask.getHeight() / colorBitmap.getHeight());


    // SRC_IN keeps the color only where the mask already has alpha, so transparent mask areas stay
    // empty.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(colorBitmap.copy(colorBitmap.getConfig(), true), m, paint);

    holder.imgQueue.setImageBitmap(output);

    colorBitmap.recycle();




    // fontOrBorder true reads the font selection, false reads the outline selection.
    if (KeyboardActivity.fontOrBorder){
      checked = sp.getInt("CHECK_F_C",0);
    } else {
      checked = sp.getInt("CHECK_O_C",0);
    }

    if (checked == position){
      holder.imgCheckDialog.setVisibility(View.VISIBLE);
    } else {
      holder.imgCheckDialog.setVisibility(View.INVISIBLE);
    }



    holder.imgQueue.setTag(position);

    holder.imgQueue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        // The previous index is kept so that row can be redrawn without its check mark.
        int lastActive = checked;

        checked = position;


        if (KeyboardActivity.fontOrBorder) {

          edit.putInt("CHECK_F_C", checked);

        } else {

          edit.putInt("CHECK_O_C",checked);

        }
        // apply updates the in-memory preferences at once, so the rebinds triggered next already
        // read the new index through getInt.
        edit.apply();

        notifyItemChanged(lastActive);
        notifyItemChanged(position);

        // The listener gets the color value, not the index.
        listener.onItemClick(data.get(position));

        // The color goes to the Constants field that matches the mode which chose the preference
        // key above.
        if (!KeyboardActivity.fontOrBorder) {
          Constants.CURRENT_OUTLINE_COLOR = data.get(position);

        } else {
          Constants.CURRENT_FONT_COLOR = data.get(position);

        }



      }
    });

  }



  @Override
  public int getItemCount() {
    return data.size();
  }


}
