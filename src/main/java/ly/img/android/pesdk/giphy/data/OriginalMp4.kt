package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Height, width and mp4Size are strings, so parse them before comparing. All fields are nullable.
 */
@Keep
data class OriginalMp4(

	@field:c_2("height")
	val height: String?,

	@field:c_2("mp4")
	val mp4: String?,

	@field:c_2("mp4_size")
	val mp4Size: String?,

	@field:c_2("width")
	val width: String?
)
