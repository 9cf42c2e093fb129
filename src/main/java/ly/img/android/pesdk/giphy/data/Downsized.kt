/*
 * Gson models of a GIF's downsized and still renditions. Every field is a nullable string,
 * dimensions and sizes included, so callers parse the numbers and handle missing keys themselves.
 * @Keep keeps the classes and fields through code shrinking so that Gson's reflection still finds
 * them.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The downsized renditions, each a url with its size and dimensions as strings; all may be null.
 */
@Keep
data class Downsized(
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
 * Same four fields as Downsized.
 */
@Keep
data class DownsizedLarge(
  @SerializedName("height")
  val height: String?,
  @SerializedName("size")
  val size: String?,
  @SerializedName("url")
  val url: String?,
  @SerializedName("width")
  val width: String?
)

@Keep
data class DownsizedMedium(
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
 * Unlike the others, this carries mp4 and mp4_size instead of size and url.
 */
@Keep
data class DownsizedSmall(
  @SerializedName("height")
  val height: String?,
  @SerializedName("mp4")
  val mp4: String?,
  @SerializedName("mp4_size")
  val mp4Size: String?,
  @SerializedName("width")
  val width: String?
)

/**
 * Same four fields as Downsized.
 */
@Keep
data class DownsizedStill(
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
 * Same four fields as Downsized, under the same JSON keys.
 */
@Keep
data class WStill(
  @SerializedName("height")
  val height: String?,
  @SerializedName("size")
  val size: String?,
  @SerializedName("url")
  val url: String?,
  @SerializedName("width")
  val width: String?
)
