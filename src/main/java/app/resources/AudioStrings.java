/*
 * Gives the audio duration format string id a short constant name.
 */
package app.resources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class AudioStrings {
    public static final int durationFormat = R.string.imgly_audio_duration_format;
}
