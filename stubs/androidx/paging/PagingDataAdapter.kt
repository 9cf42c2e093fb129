// Stand-in for androidx paging's PagingDataAdapter (paging-runtime, not on Maven Central): a
// RecyclerView adapter over paging-common's PagingDataPresenter, which collects the submitted
// PagingData; the list is told whenever the presented items change.
package androidx.paging

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
  private val presenter = object : PagingDataPresenter<T>(Dispatchers.Main) {
    // Every change redraws the whole list, whereas androidx diffs the items and notifies only the
    // changed ranges.
    override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) = notifyDataSetChanged()
  }

  val loadStateFlow: Flow<CombinedLoadStates> = presenter.loadStateFlow.filterNotNull()

  suspend fun submitData(pagingData: PagingData<T>) = presenter.collectFrom(pagingData)

  fun retry() = presenter.retry()

  /** The item at the position, or null for a placeholder; reading it lets the pager load further pages. */
  protected fun getItem(position: Int): T? = presenter[position]

  override fun getItemCount() = presenter.size
}
