/*
 * Gson-decoded still rendition with only height, size, url and width, each a nullable string left
 * null when its key is absent.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FixedWidthSmallStill(
  @SerializedName("height")
  val height: String?,
  @SerializedName("size")
  val size: String?,
  @SerializedName("url")
  val url: String?,
  @SerializedName("width")
  val width: String?
)
