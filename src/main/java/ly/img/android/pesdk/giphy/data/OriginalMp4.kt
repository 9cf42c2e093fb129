/*
 * Gson fills height, width, mp4 and mp4_size from JSON as nullable strings, so numeric values
 * arrive unparsed.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OriginalMp4(

	@field:SerializedName("height")
	val height: String?,

	@field:SerializedName("mp4")
	val mp4: String?,

	@field:SerializedName("mp4_size")
	val mp4Size: String?,

	@field:SerializedName("width")
	val width: String?
)
