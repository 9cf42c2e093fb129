/*
 * Gson models of a GIF's fixed-height renditions. The full ones carry a GIF url, an mp4 and a
 * webp, each with a size. Every field is a nullable string, dimensions included, so callers parse
 * the numbers themselves. @Keep keeps the classes and fields through code shrinking so that Gson's
 * reflection still finds them.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The fixed height renditions, the counterparts of the fixed width ones; all values nullable strings.
 */
@Keep
data class FixedHeight(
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

/**
 * Like FixedHeight, but without the mp4 and mp4_size fields.
 */
@Keep
data class FixedHeightDownsampled(
  @SerializedName("height")
  val height: String?,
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

/**
 * Same eight fields as FixedHeight.
 */
@Keep
data class FixedHeightSmall(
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

/**
 * A still image only: height, size, url and width.
 */
@Keep
data class FixedHeightSmallStill(
  @SerializedName("height")
  val height: String?,
  @SerializedName("size")
  val size: String?,
  @SerializedName("url")
  val url: String?,
  @SerializedName("width")
  val width: String?
)

/**
 * A still image only: height, size, url and width.
 */
@Keep
data class FixedHeightStill(
  @SerializedName("height")
  val height: String?,
  @SerializedName("size")
  val size: String?,
  @SerializedName("url")
  val url: String?,
  @SerializedName("width")
  val width: String?
)
