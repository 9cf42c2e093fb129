/*
 * Declares the two suspending queries that GiphyClient.create implements. Both take paging by
 * offset and limit, optional rating and language filters, and the key.
 */
package api

import ly.img.android.pesdk.giphy.data.GiphyData

/**
 * The queries of the GIF service: the trending feed and a search by term, each one page of
 * results from an offset.
 */
interface GiphyEndpoints {
    suspend fun trending(offset: Int, limit: Int, rating: String?, language: String?, key: String): GiphyData

    suspend fun search(query: String, offset: Int, limit: Int, rating: String?, language: String?, key: String): GiphyData
}
