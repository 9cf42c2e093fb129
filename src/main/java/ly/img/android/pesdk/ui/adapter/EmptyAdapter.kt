/*
 * A RecyclerView adapter that always reports zero items, so binding never happens.
 * onCreateViewHolder still returns a holder around a bare View, because it must return a non-null
 * holder.
 */
package ly.img.android.pesdk.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** An adapter without items, set while a list has no real adapter. */
class EmptyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
