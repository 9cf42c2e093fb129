package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Sizes, dimensions and frame counts are strings here, so callers must parse them before doing
 * arithmetic. Every field may be null.
 */
@Keep
data class Original(

	@field:c_2("frames")
	val frames: String?,

	@field:c_2("hash")
	val hash: String?,

	@field:c_2("height")
	val height: String?,

	@field:c_2("mp4")
	val mp4: String?,

	@field:c_2("mp4_size")
	val mp4Size: String?,

	@field:c_2("size")
	val size: String?,

	@field:c_2("url")
	val url: String?,

	@field:c_2("webp")
	val webp: String?,

	@field:c_2("webp_size")
	val webpSize: String?,

	@field:c_2("width")
	val width: String?
)
