/*
 * Contract of a crop entry that holds a CropItem and can reset itself.
 */
package ly.img.android.pesdk.ui.panels.item

/** A crop entry that a second click on it, while selected, resets; it shows [cropItem]. */
interface ResettableCropItem {
    val cropItem: CropItem

    fun reset()
}
