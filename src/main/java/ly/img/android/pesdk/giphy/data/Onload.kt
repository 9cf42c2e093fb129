/*
 * Gson-mapped holder for one nullable url string from the JSON key url.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Onload(

	@field:SerializedName("url")
	val url: String?
)
