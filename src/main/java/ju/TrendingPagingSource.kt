/*
 * Pages the Giphy trending feed, turning each page key into an offset of key times 20 and stopping
 * once a page comes back empty.
 */
package ju

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.GiphyEndpoints
import ly.img.android.pesdk.giphy.data.Data

internal class TrendingPagingSource(
  private val giphyEndpoints: GiphyEndpoints,
  val key: String,
  val rating: String?,
  val language: String?,
) : PagingSource<Int, Data>() {
  override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> {
    return try {
      val loadKey = params.key ?: 0
      val offset = if (params.key != null) loadKey * 20 else 0
      val response = giphyEndpoints.trending(offset, params.loadSize, rating, language, key)
      val data = response.data
      // The key advances by loadSize / 20 pages, so a first load of 60 items from key 0 gives next
      // key 3, which is offset 60.
      LoadResult.Page(
          data = data, prevKey = null, nextKey = if (data.isEmpty()) null else loadKey + params.loadSize / 20)
    } catch (exception: Exception) {
      LoadResult.Error(exception)
    }
  }

  override fun getRefreshKey(state: PagingState<Int, Data>) = null
}
