/*
 * Nullable url, size and dimension strings filled by Gson; @Keep preserves the field names under
 * shrinking so reflection still matches them.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PreviewWebp(

	@field:SerializedName("height")
	val height: String?,

	@field:SerializedName("size")
	val size: String?,

	@field:SerializedName("url")
	val url: String?,

	@field:SerializedName("width")
	val width: String?
)
