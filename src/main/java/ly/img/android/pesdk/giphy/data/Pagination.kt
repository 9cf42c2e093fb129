/*
 * Paging counters that Gson reads as nullable Ints, so count, offset and total_count are null when
 * absent.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Pagination(

	@field:SerializedName("count")
	val count: Int?,

	@field:SerializedName("offset")
	val offset: Int?,

	@field:SerializedName("total_count")
	val totalCount: Int?
)
