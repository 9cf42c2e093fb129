package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Numeric values arrive as nullable strings, so parse them before using them.
 */
@Keep
data class Preview(

	@field:c_2("height")
	val height: String?,

	@field:c_2("mp4")
	val mp4: String?,

	@field:c_2("mp4_size")
	val mp4Size: String?,

	@field:c_2("width")
	val width: String?
)
