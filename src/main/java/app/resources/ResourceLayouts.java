/*
 * Names the layouts of the audio gallery, the audio options and the list items as constants.
 */
package app.resources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ResourceLayouts {
    public static final int audioGalleryPanel = R.layout.imgly_panel_audio_gallery;
    public static final int audio_overlay_options_panel = R.layout.imgly_panel_audio_options;
    public static final int audioTrackItemLayout = R.layout.imgly_list_item_audio_track;
    /**
     * Both item group names point to the same option layout, so either can be used.
     */
    public static final int itemGroupDefaultLayout = R.layout.imgly_list_item_option;
    public static final int itemGroupLayout = R.layout.imgly_list_item_option;
}
