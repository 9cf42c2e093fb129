/*
 * Describes one frame side as start, middle and end images, plus how the middle is tiled. native
 * builds a BorderPart once, so later changes to these fields are not reflected.
 */
package ly.img.android.sdk.config

import app.frame.border.BorderPart
import ly.img.android.pesdk.backend.decoder.ImageSource

class FrameImageGroup {
  var startURI: URI? = null
  var midURI: AssetURI? = null
  var midMode: FrameTileMode = FrameTileMode.REPEAT
  var endURI: URI? = null

  val native: BorderPart by lazy {
    BorderPart(
      this.startURI?.let { ImageSource.create(it.uri) },
      this.midURI?.let { ImageSource.create(it.uri) },
      midMode.native,
      this.endURI?.let { ImageSource.create(it.uri) }
    )
  }
}
