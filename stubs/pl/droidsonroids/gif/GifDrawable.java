// Stand-in for android-gif-drawable's GifDrawable. The real library decodes with a native library
// built for Android devices, which does not load on the JVM; this one decodes the GIF resource's
// frames with the JDK's javax.imageio and plays them by their delays.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

public class GifDrawable extends Drawable {

    private final ArrayList<Bitmap> frames = new ArrayList<>();
    private final ArrayList<Integer> delays = new ArrayList<>();
    private int totalDuration;
    private int width;
    private int height;
    private int currentFrame;
    private long startTime = -1;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GifDrawable(Resources res, int id) throws IOException {
        InputStream in = res.openRawResource(id);
        try {
            decode(in);
        } finally {
            in.close();
        }
    }

    // Each frame is drawn over the previous picture at its own offset, as a GIF viewer does.
    private void decode(InputStream in) throws IOException {
        ImageInputStream stream = ImageIO.createImageInputStream(in);
        byte[] signature = new byte[4];
        stream.mark();
        stream.readFully(signature);
        stream.reset();
        if (!"GIF8".equals(new String(signature, "US-ASCII"))) throw new IOException("not a GIF");
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(stream, false);
        IIOMetadataNode screen = child((IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
        width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
        height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
        BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int count = reader.getNumImages(true);
        for (int i = 0; i < count; i++) {
            BufferedImage image = reader.read(i);
            IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode descriptor = child(tree, "ImageDescriptor");
            IIOMetadataNode control = child(tree, "GraphicControlExtension");
            int left = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
            int top = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
            Graphics2D g = canvas.createGraphics();
            g.drawImage(image, left, top, null);
            g.dispose();
            int[] pixels = canvas.getRGB(0, 0, width, height, null, 0, width);
            // Every frame is decoded at once and kept as its own bitmap, whereas the library
            // decodes frames one by one into a single buffer as it plays.
            frames.add(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
            // GIF delays are in hundredths of a second; 0 is commonly shown as 100 ms
            int delay = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
            delays.add(delay > 0 ? delay : 100);
            totalDuration += delays.get(i);
            // Only this disposal is applied; a frame marked restoreToPrevious is left on the
            // canvas here, whereas the library puts back the picture from before it.
            if (control != null && "restoreToBackgroundColor".equals(control.getAttribute("disposalMethod"))) {
                g = canvas.createGraphics();
                g.setComposite(java.awt.AlphaComposite.Clear);
                g.fillRect(left, top, image.getWidth(), image.getHeight());
                g.dispose();
            }
        }
        reader.dispose();
        stream.close();
        if (frames.isEmpty()) throw new IOException("GIF without frames");
    }

    private static IIOMetadataNode child(IIOMetadataNode parent, String name) {
        for (int i = 0; i < parent.getLength(); i++) {
            if (parent.item(i).getNodeName().equals(name)) return (IIOMetadataNode) parent.item(i);
        }
        return null;
    }

    public void start() {
        if (startTime < 0) startTime = SystemClock.uptimeMillis() - offsetOf(currentFrame);
    }

    private int offsetOf(int frame) {
        int offset = 0;
        for (int i = 0; i < frame; i++) offset += delays.get(i);
        return offset;
    }

    /** Shows the given frame from now on and returns a copy of it. */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        currentFrame = Math.max(0, Math.min(frameIndex, frames.size() - 1));
        if (startTime >= 0) startTime = SystemClock.uptimeMillis() - offsetOf(currentFrame);
        invalidateSelf();
        return frames.get(currentFrame).copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (startTime >= 0) {
            // The animation repeats without end and ignores any loop count in the file, which the
            // library obeys.
            long t = (SystemClock.uptimeMillis() - startTime) % totalDuration;
            currentFrame = 0;
            while (t >= delays.get(currentFrame)) t -= delays.get(currentFrame++);
            invalidateSelf();
        }
        canvas.drawBitmap(frames.get(currentFrame), null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
