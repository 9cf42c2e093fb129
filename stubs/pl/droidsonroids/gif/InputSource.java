// Stand-in for the android-gif-drawable library's InputSource (pl.droidsonroids.gif, native code the
// JVM host cannot load): where a GIF's bytes come from.
package pl.droidsonroids.gif;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputSource {
    abstract GifFrames decode(GifOptions options) throws IOException;

    public static class InputStreamSource extends InputSource {
        private final InputStream stream;

        public InputStreamSource(InputStream stream) {
            this.stream = stream;
        }

        @Override
        GifFrames decode(GifOptions options) throws IOException {
            // Any stream is decoded; the library rejects one that does not support marking with
            // IllegalArgumentException.
            return new GifFrames(stream, options);
        }
    }
}
