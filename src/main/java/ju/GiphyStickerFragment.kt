package ju

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.GiphyClient
import giphy.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.EditorBaseActivity
import sticker2.SourceFragment

internal class GiphyStickerFragment : SourceFragment() {
  /**
   * Adapter where sticker data will be poured into.
   */
  lateinit var adapter: GiphyStickerAdapter

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_giphy_stickers, container, false)
  }

  /**
   * Clearing the stored term makes the next restored view open on the trending feed.
   */
  override fun onSourceReset() = storeQuery("")

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Get views
    val stickerList: RecyclerView = view.findViewById(R.id.sticker_list)
    val errorContainer: LinearLayout = view.findViewById(R.id.error_container)
    val retryButton: Button = view.findViewById(R.id.retry_button)
    val noResultsContainer: LinearLayout = view.findViewById(R.id.no_results_container)
    val noResultsText: TextView = view.findViewById(R.id.no_results_text)

    // Get giphy settings
    val stateHandler =
        try {
          // A missing state handler is tolerated. The settings below then fall back to an empty
          // key, a cell ratio of 1 and five columns.
          StateHandler.fromActivity(activity)
        } catch (ignored: StateHandler.StateHandlerException) {
          null
        }
    val apiKey = stateHandler?.findState(GiphySettings::class.java)?.apiKey ?: ""
    val rating = stateHandler?.findState(GiphySettings::class.java)?.rating
    val language = stateHandler?.findState(GiphySettings::class.java)?.language
    val cellRatio = stateHandler?.findState(GiphySettings::class.java)?.internalGridCellRatio ?: 1f
    val columns = stateHandler?.findState(GiphySettings::class.java)?.internalGridColumnCount ?: 5

    // Setup grid and adapter
    adapter = GiphyStickerAdapter(sourceListener, cellRatio)
    stickerList.layoutManager =
        GridLayoutManager(context, columns)
    stickerList.adapter = adapter

    // If no key provided, open toast informing so and skip to finish
    if (apiKey.isEmpty()) {
      Toast.makeText(context, resources.getString(R.string.giphy_missing_api_key), Toast.LENGTH_LONG).show()
      // Returning here leaves the search field without a listener, so no request is ever made and
      // the grid stays empty.
      return
    }

    // Setup search input
    val searchInput: EditText = view.findViewById(R.id.search_input)
    var searchJob: Job? = null
    searchInput.addTextChangedListener(
        object : TextWatcher {
          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

          override fun afterTextChanged(s: Editable?) {
            // Trimming only decides between trending and search. The search itself sends and
            // stores the untrimmed text.
            val query = s.toString().trim()
            if (query.isEmpty()) {
              // If query is empty, get the trending feed for the apiKey
              getTrendingFeed(apiKey, rating, language)
              storeQuery("")
              // Cancelling stops a pending delayed search from replacing the trending results.
              searchJob?.cancel()
            } else {
              // Otherwise, wait 500ms between keystrokes and query the API with search
              // terms
              searchJob?.cancel()
              val search = s.toString()
              storeQuery(search)
              searchJob =
                  viewLifecycleOwner.lifecycleScope.launch {
                    delay(500)
                    Pager(
                            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
                            pagingSourceFactory = {
                              SearchPagingSource(
                                  GiphyClient.create(),
                                  search,
                                  apiKey,
                                  rating,
                                  language)
                            })
                        .flow
                        .collectLatest { adapter.submitData(it) }
                  }
            }
          }
        })

    // Process loading state and toggle visibility of views accordingly
    viewLifecycleOwner.lifecycleScope.launch {
      adapter.loadStateFlow.collectLatest {
        // The empty-results message needs a finished load at the end of pagination and zero items
        // in the adapter.
        noResultsContainer.visibility =
            if ((it.append is LoadState.NotLoading) && it.append.endOfPaginationReached && adapter.itemCount < 1)
                View.VISIBLE
            else View.GONE
        // The message quotes the current input text, not the stored query.
        noResultsText.text =
            resources.getString(R.string.giphy_no_results, searchInput.text.toString())
        errorContainer.visibility =
            if (it.refresh is LoadState.Error) View.VISIBLE else View.GONE
      }
    }

    retryButton.setOnClickListener { adapter.retry() }

    // Restore the stored query; an empty one shows trending
    searchInput.setText(getInitialQuery())
  }

  /**
   * Both query helpers require the host to be an EditorBaseActivity. Any other activity throws
   * ClassCastException here.
   */
  private fun getInitialQuery() = (activity as EditorBaseActivity)
          .stateHandler
          .getState(GiphySettings::class)
          .searchTerm

  private fun storeQuery(query: String) { (activity as EditorBaseActivity).stateHandler.getState(GiphySettings::class).searchTerm = query }

  private fun getTrendingFeed(apiKey: String, rating: String?, language: String?) {
    // Runs in the view's lifecycleScope, so collection stops when the view is taken out.
    viewLifecycleOwner.lifecycleScope.launch {
      // Create pager; the lambda passed will create a page source to refresh
      // content when needed.
      // Observe the results and pour them into the adapter
      Pager(
          config = PagingConfig(pageSize = 20, enablePlaceholders = false),
          pagingSourceFactory = {
            TrendingPagingSource(
                giphyEndpoints = GiphyClient.create(), key = apiKey, rating = rating, language = language)
          }).flow
          .collectLatest { adapter.submitData(it) }
    }
  }

  companion object
}
