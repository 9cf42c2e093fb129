package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Width, height and size are nullable strings, so check them before computing layout.
 */
@Keep
data class PreviewWebp(

	@field:c_2("height")
	val height: String?,

	@field:c_2("size")
	val size: String?,

	@field:c_2("url")
	val url: String?,

	@field:c_2("width")
	val width: String?
)
