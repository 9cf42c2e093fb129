package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Same shape as FixedWidth; numeric values stay strings and any field may be null.
 */
@Keep
data class FixedWidthSmall(
  @c_2("height")
  val height: String?,
  @c_2("mp4")
  val mp4: String?,
  @c_2("mp4_size")
  val mp4Size: String?,
  @c_2("size")
  val size: String?,
  @c_2("url")
  val url: String?,
  @c_2("webp")
  val webp: String?,
  @c_2("webp_size")
  val webpSize: String?,
  @c_2("width")
  val width: String?
)
