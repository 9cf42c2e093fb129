/*
 * Nullable string fields for a url, size, width and height, filled by Gson from the matching JSON
 * keys.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OriginalStill(

	@field:SerializedName("height")
	val height: String?,

	@field:SerializedName("size")
	val size: String?,

	@field:SerializedName("url")
	val url: String?,

	@field:SerializedName("width")
	val width: String?
)
