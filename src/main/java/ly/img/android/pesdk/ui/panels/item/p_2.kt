/*
 * A ClickableItem with only id-and-name constructors, so it starts without a thumbnail.
 */
package ly.img.android.pesdk.ui.panels.item

/** A filter of the filter list; its id is the id of its filter asset. */
open class p_2 : ClickableItem {
    constructor(id: String?, nameRes: Int) : super(id, nameRes)

    constructor(id: String?, name: String?) : super(id, name)
}
