package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * The downsized renditions, each a url with its size and dimensions as strings; all may be null.
 */
@Keep
data class Downsized(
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
data class DownsizedLarge(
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
data class DownsizedMedium(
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
data class DownsizedSmall(
  @c_2("height")
  val height: String?,
  @c_2("mp4")
  val mp4: String?,
  @c_2("mp4_size")
  val mp4Size: String?,
  @c_2("width")
  val width: String?
)

@Keep
data class DownsizedStill(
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
data class WStill(
  @c_2("height")
  val height: String?,
  @c_2("size")
  val size: String?,
  @c_2("url")
  val url: String?,
  @c_2("width")
  val width: String?
)
