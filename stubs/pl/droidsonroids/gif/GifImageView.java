// Stand-in for android-gif-drawable's GifImageView (see GifDrawable): an ImageView that plays a
// GIF resource through the stand-in GifDrawable and shows any other drawable as it is.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        // A GIF named as src in a layout is shown by ImageView as a still picture, whereas the
        // library's view plays it.
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageResource(int resId) {
        try {
            GifDrawable gif = new GifDrawable(getResources(), resId);
            setImageDrawable(gif);
            gif.start();
        } catch (IOException notAGif) {
            super.setImageResource(resId);
        }
    }
}
