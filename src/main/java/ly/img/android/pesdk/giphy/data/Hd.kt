/*
 * Gson-decoded rendition holding only dimensions and mp4 fields, with no url or webp; all values
 * are nullable strings.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Hd(
  @SerializedName("height")
  val height: String?,
  @SerializedName("mp4")
  val mp4: String?,
  @SerializedName("mp4_size")
  val mp4Size: String?,
  @SerializedName("width")
  val width: String?
)
