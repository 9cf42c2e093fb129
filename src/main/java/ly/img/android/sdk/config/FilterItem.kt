/*
 * Mutable holder read from configuration; both tile counts default to 5, every other field to
 * null.
 */
package ly.img.android.sdk.config

/**
 * A filter: a known identifier, or a new one made from a LUT image or from light and dark colours.
 */
class FilterItem {
    var identifier: String? = null
    var name: String? = null
    var lutURI: URI? = null
    var horizontalTileCount: Int = 5
    var verticalTileCount: Int = 5
    var lightColor: Color? = null
    var darkColor: Color? = null
}
