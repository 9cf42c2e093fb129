package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Carries no mp4 fields, only url and webp renditions, each possibly null.
 */
@Keep
data class FixedWidthDownsampled(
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
