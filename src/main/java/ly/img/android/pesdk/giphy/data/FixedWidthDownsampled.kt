/*
 * Gson-decoded rendition without mp4 fields; every value, numeric ones like width and size
 * included, arrives as a nullable string.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FixedWidthDownsampled(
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
