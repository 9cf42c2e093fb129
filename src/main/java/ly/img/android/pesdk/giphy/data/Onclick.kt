/*
 * Holds one nullable url string that Gson reads from JSON.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Onclick(
    @SerializedName("url")
    val url: String?
)
