package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * One GIF of a result list: its id and title, its renditions and its analytics urls.
 */
@Keep
data class Data(
  @c_2("id")
  val id: String?,
  @c_2("title")
  val title: String?,
  @c_2("images")
  val images: Images?,
  @c_2("analytics")
  val analytics: Analytics?
)
