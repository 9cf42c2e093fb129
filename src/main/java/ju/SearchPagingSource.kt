/*
 * Loads pages of GIF search results, forward only, with keys that count 20-item steps. Any
 * exception becomes LoadResult.Error.
 */
package ju

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.GiphyEndpoints
import ly.img.android.pesdk.giphy.data.Data

internal class SearchPagingSource(
  private val giphyEndpoints: GiphyEndpoints,
  val query: String,
  val key: String,
  val rating: String?,
  val language: String?,
) : PagingSource<Int, Data>() {
  override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> {
    return try {
      val loadKey = params.key ?: 0
      // Keys count 20-item pages, as in TrendingPagingSource.
      val offset = loadKey * 20
      val data = giphyEndpoints.search(query, offset, params.loadSize, rating, language, key).data
      // An initial load of 60 from key 0 reads offset 0 and sets the next key to 3, which is
      // offset 60. An empty page ends paging, and there are never earlier pages.
      LoadResult.Page(
          data = data, prevKey = null, nextKey = if (data.isEmpty()) null else loadKey + params.loadSize / 20)
    } catch (exception: Exception) {
      LoadResult.Error(exception)
    }
  }

  /**
   * No refresh key, so a refresh starts again from key 0.
   */
  override fun getRefreshKey(state: PagingState<Int, Data>) = null
}
