// Stand-in for the android-gif-drawable library's GifTexImage2D (pl.droidsonroids.gif, native code the
// JVM host cannot load): a decoded GIF whose current frame is uploaded to a bound OpenGL texture.
// No decoder thread runs here: the frame changes only through seekToFrame.
package pl.droidsonroids.gif;

import android.opengl.GLES20;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GifTexImage2D {
    private GifFrames frames;
    private int current;

    public GifTexImage2D(InputSource source, GifOptions options) throws IOException {
        frames = source.decode(options);
    }

    /** Frames advance only through seekToFrame here, so there is no playback to pace. */
    public void setSpeed(float factor) {
        if (!(factor > 0)) throw new IllegalArgumentException("Speed factor is not positive");
    }

    public int getNumberOfFrames() {
        return frames == null ? 0 : frames.durations.length;
    }

    public int getFrameDuration(int index) {
        return frames.durations[index];
    }

    public int getWidth() {
        return frames == null ? 0 : frames.width;
    }

    public int getHeight() {
        return frames == null ? 0 : frames.height;
    }

    public int getCurrentFrameIndex() {
        return current;
    }

    public void seekToFrame(int index) {
        if (index < 0 || index >= getNumberOfFrames()) throw new IndexOutOfBoundsException("Frame index is out of bounds: " + index);
        current = index;
    }

    /** Uploads the current frame as RGBA to the texture bound at target. */
    public void glTexImage2D(int target, int level) {
        if (frames == null) return;
        ByteBuffer rgba = ByteBuffer.allocateDirect(frames.width * frames.height * 4).order(ByteOrder.nativeOrder());
        for (int argb : frames.pixels[current]) rgba.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
        rgba.flip();
        GLES20.glTexImage2D(target, level, GLES20.GL_RGBA, frames.width, frames.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
    }

    public void recycle() {
        frames = null;
    }
}
