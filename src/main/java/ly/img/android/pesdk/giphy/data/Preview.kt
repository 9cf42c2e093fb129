/*
 * Same four-field mp4 layout as OriginalMp4, read by Gson, with each value a nullable, unparsed
 * string.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Preview(

	@field:SerializedName("height")
	val height: String?,

	@field:SerializedName("mp4")
	val mp4: String?,

	@field:SerializedName("mp4_size")
	val mp4Size: String?,

	@field:SerializedName("width")
	val width: String?
)
