/*
 * Reuses the sticker list with the small_frame_ prefix, so all binding and tap handling come from
 * StickerAdapter.
 */
package com.zallalin.aplication.template.Adapters;

import android.content.Context;

/**
 * The sticker list's rows for frames: row i shows small_frame_i, and row 0 is "no frame".
 */
public class FrameAdapter extends StickerAdapter{

  public FrameAdapter(Context context, int count, OnItemClickListener listener) {
    super(context, count, listener, "small_frame_");
  }
}
