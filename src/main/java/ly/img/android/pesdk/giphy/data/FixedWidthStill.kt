package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Still frame with url and dimensions only; all values nullable strings.
 */
@Keep
data class FixedWidthStill(
  @c_2("height")
  val height: String?,
  @c_2("size")
  val size: String?,
  @c_2("url")
  val url: String?,
  @c_2("width")
  val width: String?
)
