/*
 * Holds one image rendition decoded by Gson, with each JSON key mapped through SerializedName to a
 * nullable string property.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing this class and its fields, which Gson reaches only by
 * reflection.
 */
@Keep
data class FixedWidth(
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
