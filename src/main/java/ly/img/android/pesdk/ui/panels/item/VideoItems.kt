/*
 * Items of the video library: a clip with its video uri and no name, a category folder of clips,
 * and a fixed entry for the user's own clips. Categories built without a thumbnail get a default
 * group icon.
 */
package ly.img.android.pesdk.ui.panels.item

import android.net.Uri
import app.resources.ResourceIds
import ly.img.android.pesdk.backend.decoder.ImageSource

/** A video clip of the video library, by its id and the uri of its video. */
open class VideoClipItem(id: String?, val videoUri: Uri, thumbnailSource: ImageSource?) :
    ClickableItem(id, null as String?, thumbnailSource)

/** A category of the video library that opens into its clips. */
open class VideoCategoryItem(id: String?, name: String?, thumbnailSource: ImageSource?, items: List<VideoClipItem>) :
    FolderItem(id, name, thumbnailSource, items) {
    /**
     * When no thumbnail is given, the category uses an ImageSource created from
     * ResourceIds.itemGroupDefaultIcon.
     */
    constructor(id: String?, name: String?, items: List<VideoClipItem>) :
        this(id, name, ImageSource.create(ResourceIds.itemGroupDefaultIcon), items)
}

/** The entry of the video library that offers the user's own video clips. */
open class PersonalVideoClipsItem : ClickableItem("imgly_video_library_personal_clips", null as String?)
