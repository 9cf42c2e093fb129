/*
 * Gson reads a JSON object into these ten nullable strings, matching each field by its
 * SerializedName key, so a missing or null key leaves that field null.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Original(

	@field:SerializedName("frames")
	val frames: String?,

	@field:SerializedName("hash")
	val hash: String?,

	@field:SerializedName("height")
	val height: String?,

	@field:SerializedName("mp4")
	val mp4: String?,

	@field:SerializedName("mp4_size")
	val mp4Size: String?,

	@field:SerializedName("size")
	val size: String?,

	@field:SerializedName("url")
	val url: String?,

	@field:SerializedName("webp")
	val webp: String?,

	@field:SerializedName("webp_size")
	val webpSize: String?,

	@field:SerializedName("width")
	val width: String?
)
