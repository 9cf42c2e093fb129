package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Only mp4 output here; no url, webp or size field exists.
 */
@Keep
data class Hd(
  @c_2("height")
  val height: String?,
  @c_2("mp4")
  val mp4: String?,
  @c_2("mp4_size")
  val mp4Size: String?,
  @c_2("width")
  val width: String?
)
