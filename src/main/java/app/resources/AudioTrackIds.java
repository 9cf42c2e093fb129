/*
 * Collects the six view ids of the audio track list item as constants, so callers need not import
 * the app's R class.
 */
package app.resources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class AudioTrackIds {
    public static final int artistView = R.id.artistView;
    public static final int contentHolder = R.id.contentHolder;
    public static final int durationView = R.id.durationView;
    public static final int imageView = R.id.imageView;
    public static final int labelView = R.id.labelView;
    public static final int playPauseIcon = R.id.playPauseIcon;
}
