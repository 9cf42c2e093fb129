// Stand-in for the android-gif-drawable library's GifOptions (pl.droidsonroids.gif, native code the
// JVM host cannot load): how a GIF is decoded - scaled down by a whole factor, and whether alpha is dropped.
package pl.droidsonroids.gif;

public class GifOptions {
    int inSampleSize = 1;
    boolean inIsOpaque;

    public void setInSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
    }

    public void setInIsOpaque(boolean inIsOpaque) {
        this.inIsOpaque = inIsOpaque;
    }
}
