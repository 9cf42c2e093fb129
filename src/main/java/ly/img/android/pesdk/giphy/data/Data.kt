package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One GIF of a result list: its id and title, its renditions and its analytics urls.
 */
@Keep
data class Data(
  @SerializedName("id")
  val id: String?,
  @SerializedName("title")
  val title: String?,
  @SerializedName("images")
  val images: Images?,
  @SerializedName("analytics")
  val analytics: Analytics?
)
