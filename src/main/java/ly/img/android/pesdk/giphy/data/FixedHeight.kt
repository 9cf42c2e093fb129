package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * The fixed height renditions, the counterparts of the fixed width ones; all values nullable strings.
 */
@Keep
data class FixedHeight(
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

@Keep
data class FixedHeightDownsampled(
  @c_2("height")
  val height: String?,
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

@Keep
data class FixedHeightSmall(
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

@Keep
data class FixedHeightSmallStill(
  @c_2("height")
  val height: String?,
  @c_2("size")
  val size: String?,
  @c_2("url")
  val url: String?,
  @c_2("width")
  val width: String?
)

@Keep
data class FixedHeightStill(
  @c_2("height")
  val height: String?,
  @c_2("size")
  val size: String?,
  @c_2("url")
  val url: String?,
  @c_2("width")
  val width: String?
)
