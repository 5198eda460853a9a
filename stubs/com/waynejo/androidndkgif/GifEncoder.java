// Stand-in for androidndkgif's GifEncoder. The real encoder is a native library built for Android
// devices, which does not load on the JVM; this one writes the animated GIF, one frame per call
// with its delay, through the JDK's javax.imageio.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class GifEncoder {

    public enum EncodingType { ENCODING_TYPE_STABLE_HIGH_MEMORY }

    private static final String FORMAT = "javax_imageio_gif_image_1.0";

    private int width;
    private int height;
    private ImageWriter writer;
    private FileOutputStream out;
    private ImageOutputStream stream;
    private boolean first;

    /** Opens the file; every frame is written at this width and height. */
    public void init(int width, int height, String path, EncodingType type) throws FileNotFoundException {
        out = new FileOutputStream(path);
        try {
            stream = ImageIO.createImageOutputStream(out);
            writer = ImageIO.getImageWritersByFormatName("gif").next();
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        this.width = width;
        this.height = height;
        first = true;
    }

    /** Adds one frame shown for delayMs; false when nothing could be written. */
    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (writer == null) return false;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        if (w != width || h != height) {
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();
            image = scaled;
        }
        try {
            IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(FORMAT);
            IIOMetadataNode control = child(root, "GraphicControlExtension");
            control.setAttribute("disposalMethod", "restoreToBackgroundColor");
            // GIF delays are in hundredths of a second
            control.setAttribute("delayTime", String.valueOf(delayMs / 10));
            if (first) {
                // The NETSCAPE2.0 block with a loop count of 0 makes viewers repeat the animation
                IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
                app.setAttribute("applicationID", "NETSCAPE");
                app.setAttribute("authenticationCode", "2.0");
                app.setUserObject(new byte[]{1, 0, 0});
                child(root, "ApplicationExtensions").appendChild(app);
                first = false;
            }
            metadata.setFromTree(FORMAT, root);
            writer.writeToSequence(new IIOImage(image, null, metadata), null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (writer == null) return;
        try {
            writer.endWriteSequence();
            stream.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writer.dispose();
        writer = null;
    }

    private static IIOMetadataNode child(IIOMetadataNode parent, String name) {
        for (int i = 0; i < parent.getLength(); i++) {
            if (parent.item(i).getNodeName().equals(name)) return (IIOMetadataNode) parent.item(i);
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        parent.appendChild(node);
        return node;
    }
}
