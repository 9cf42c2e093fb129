/*
 * Has the same four string fields as FixedWidthSmallStill; as a data class, instances with equal
 * strings compare equal.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FixedWidthStill(
  @SerializedName("height")
  val height: String?,
  @SerializedName("size")
  val size: String?,
  @SerializedName("url")
  val url: String?,
  @SerializedName("width")
  val width: String?
)
