/*
 * Runs the GIF service's two page queries as blocking HTTP GETs on the IO dispatcher. create
 * returns an implementation whose trending and search both hand their named parameters to get. get
 * builds the query string, checks the status and parses the body with Gson. Callers may suspend
 * from any thread, since the network work is moved off the caller's dispatcher.
 */
package api

import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ly.img.android.pesdk.giphy.data.GiphyData

/**
 * Client of the GIF service's web API: each query is a GET whose JSON answer is read into
 * [GiphyData]. Parameters that are null are left out. The service's address is the system property
 * "giphy.url" where set (e.g. a stand-in on this machine), else the public service's.
 */
object GiphyClient {
    private const val BASE_URL = "https://api.giphy.com/v1/gifs/"

    @JvmStatic
    fun create(): GiphyEndpoints = object : GiphyEndpoints {
        // Read once per create call. The path is appended directly, so the address must end with a
        // slash: the default gives ".../gifs/trending?...".
        private val baseUrl = System.getProperty("giphy.url", BASE_URL)

        override suspend fun trending(offset: Int, limit: Int, rating: String?, language: String?, key: String) =
            get(baseUrl, "trending", "api_key" to key, "limit" to limit, "offset" to offset, "rating" to rating, "lang" to language)

        override suspend fun search(query: String, offset: Int, limit: Int, rating: String?, language: String?, key: String) =
            get(baseUrl, "search", "api_key" to key, "q" to query, "limit" to limit, "offset" to offset, "rating" to rating, "lang" to language)
    }

    private suspend fun get(baseUrl: String, path: String, vararg params: Pair<String, Any?>): GiphyData = withContext(Dispatchers.IO) {
        // Null values are dropped, and values are form-encoded: query "cute cat" with rating null
        // gives "q=cute+cat" and no rating pair. Names are not encoded.
        val query = params.filter { it.second != null }
            .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
        val connection = URL("$baseUrl$path?$query").openConnection() as HttpURLConnection
        try {
            // Reading responseCode sends the request. Any status but 200 throws IOException,
            // including other 2xx codes.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
            connection.inputStream.reader().use { Gson().fromJson(it, GiphyData::class.java) }
        } finally {
            // Runs on success, on a bad status and on a parse failure alike.
            connection.disconnect()
        }
    }
}
