/*
 * Same shape as Onload: a single nullable url string that Gson reads from the JSON key url.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Onsent(

	@field:SerializedName("url")
	val url: String?
)
