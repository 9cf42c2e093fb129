/*
 * Has the same eight nullable string fields as FixedWidth, so callers must parse height, width and
 * the sizes themselves.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FixedWidthSmall(
  @SerializedName("height")
  val height: String?,
  @SerializedName("mp4")
  val mp4: String?,
  @SerializedName("mp4_size")
  val mp4Size: String?,
  @SerializedName("size")
  val size: String?,
  @SerializedName("url")
  val url: String?,
  @SerializedName("webp")
  val webp: String?,
  @SerializedName("webp_size")
  val webpSize: String?,
  @SerializedName("width")
  val width: String?
)
