/*
 * Gives the default audio cover drawable id a short constant name.
 */
package app.resources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class AudioDrawables {
    public static final int defaultCover = R.drawable.imgly_audio_default_cover;
}
