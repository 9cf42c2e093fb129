/*
 * Copies four audio string ids from R under their resource names: the artist label and the
 * slider's low, mute and original levels.
 */
package app.resources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ResourceStrings {
    public static final int pesdk_audio_info_artist_label = R.string.pesdk_audio_info_artist_label;
    public static final int pesdk_audio_slider_level_low = R.string.pesdk_audio_slider_level_low;
    public static final int pesdk_audio_slider_level_mute = R.string.pesdk_audio_slider_level_mute;
    public static final int pesdk_audio_slider_level_original = R.string.pesdk_audio_slider_level_original;
}
