/*
 * Shows a SlidingPager's page titles as a row of tabs and turns a tap on a tab into a page change;
 * assigning tabContentHolder rebuilds the row.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.views.abstracts.BackendView
import ly.img.android.pesdk.ui.activity.EditorBaseActivity
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.utils.DataSourceArrayList
import res.R

open class ImgLyTabBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr:
    Int = 0
)
    : BackendView(context, attrs, defStyleAttr) {
    private val tabList: HorizontalListView

    var tabContentHolder: SlidingPager? = null
        set(value) {
            field = value
            // Assigning null keeps the current tabs, since updateTabs returns early.
            updateTabs()
        }
    private val inflater = EditorBaseActivity.inflaterForTheme(context, defStyleAttr)

    init {
        inflater.inflate(R.layout.imgly_tab_bar_main, this)
        tabList = findViewById(R.id.tabList)
    }

    private
    fun updateTabs() {
        val pager = tabContentHolder ?: return

        val dataSource = PanelItemAdapter()
        dataSource.setItems(DataSourceArrayList(pager.pageTitles))
        dataSource.setItemClickListener { item: AdapterItem ->
            selectPage(pager, dataSource, item)
        }

        // Marks the first title as selected; with no titles, null is passed.
        dataSource.selectItem(pager.pageTitles?.getOrNull(0))

        tabList.adapter = dataSource
    }

    private
    fun selectPage(tabContentHolder: SlidingPager, dataSource: PanelItemAdapter, item: AdapterItem) {
        // The tapped item's adapter position is used as the page index, so the tabs follow the
        // order of the pager's titles.
        val position = dataSource.getPositionOf(item)
        tabContentHolder.page = position
    }

}
