/*
 * Returns a one-item list, the none frame with its string resource and drawable preview, built
 * anew on each call.
 */
package os

import com.ralnoto.veve.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.AssetItem

/** The frame pack: the app brings no frame art of its own, so it offers only the empty frame. */
object FramePack {
    @JvmStatic
    fun getFramePack(): List<AssetItem> =
        listOf(AssetItem("imgly_frame_none", R.string.imgly_frame_none, ImageSource.create(R.drawable.imgly_frame_none)))
}
