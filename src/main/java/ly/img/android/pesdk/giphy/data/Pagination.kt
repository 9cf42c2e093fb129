package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * All counts are nullable Ints, so treat null separately from zero.
 */
@Keep
data class Pagination(

	@field:c_2("count")
	val count: Int?,

	@field:c_2("offset")
	val offset: Int?,

	@field:c_2("total_count")
	val totalCount: Int?
)
