package ly.img.android.pesdk.ui.panels.item

/** One focus tool of the focus list, told apart by its index (0 is the tool without focus). */
open class FocusItem(index: Int) : OptionItem(index)
