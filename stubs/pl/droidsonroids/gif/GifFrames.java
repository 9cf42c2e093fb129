// Part of the stand-in for the android-gif-drawable library (pl.droidsonroids.gif; its AAR is native
// code that the JVM host cannot load): decodes every frame of a GIF, composed on the full canvas,
// with javax.imageio, which the JVM host has.
package pl.droidsonroids.gif;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

final class GifFrames {
    final int width;
    final int height;
    /** ARGB pixels of each frame, row by row. */
    final int[][] pixels;
    /** Display time of each frame in ms; a GIF's 0 counts as 100, as browsers show it. */
    final int[] durations;

    GifFrames(InputStream in, GifOptions options) throws IOException {
        int sample = options == null ? 1 : Math.max(1, options.inSampleSize);
        boolean opaque = options != null && options.inIsOpaque;
        try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
            if (stream == null || !readers.hasNext()) throw new IOException("No GIF reader");
            ImageReader reader = readers.next();
            reader.setInput(stream, false);
            int count;
            IIOMetadataNode screen;
            try {
                count = reader.getNumImages(true);
                screen = child((IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            } catch (RuntimeException e) {
                throw new IOException("Not a GIF", e);
            }
            if (count < 1) throw new IOException("GIF without frames");
            int canvasWidth = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            int canvasHeight = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            width = Math.max(1, canvasWidth / sample);
            height = Math.max(1, canvasHeight / sample);
            pixels = new int[count][];
            durations = new int[count];
            BufferedImage canvas = new BufferedImage(canvasWidth, canvasHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            for (int i = 0; i < count; i++) {
                BufferedImage frame = reader.read(i);
                IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode place = child(meta, "ImageDescriptor"), control = child(meta, "GraphicControlExtension");
                int x = Integer.parseInt(place.getAttribute("imageLeftPosition")), y = Integer.parseInt(place.getAttribute("imageTopPosition"));
                g.drawImage(frame, x, y, null);
                int delay = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
                durations[i] = delay > 0 ? delay : 100;
                int[] all = canvas.getRGB(0, 0, canvasWidth, canvasHeight, null, 0, canvasWidth);
                int[] frameArgb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int argb = all[row * sample * canvasWidth + col * sample];
                        frameArgb[row * width + col] = opaque ? argb | 0xFF000000 : argb;
                    }
                }
                pixels[i] = frameArgb;
                if (control != null && "restoreToBackgroundColor".equals(control.getAttribute("disposalMethod"))) {
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(x, y, frame.getWidth(), frame.getHeight());
                    g.setComposite(AlphaComposite.SrcOver);
                }
            }
            g.dispose();
            reader.dispose();
        }
    }

    /** The frame shown at a time into the animation, which repeats. */
    int frameAt(long millis) {
        long total = 0;
        for (int d : durations) total += d;
        long t = millis % total;
        for (int i = 0; i < durations.length; i++) {
            if (t < durations[i]) return i;
            t -= durations[i];
        }
        return durations.length - 1;
    }

    private static IIOMetadataNode child(IIOMetadataNode node, String name) {
        for (int i = 0; i < node.getLength(); i++) {
            if (name.equals(node.item(i).getNodeName())) return (IIOMetadataNode) node.item(i);
        }
        return null;
    }
}
