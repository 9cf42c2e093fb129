/*
 * Pairs a display name, "Color" by default, with an optional color.
 */
package ly.img.android.sdk.config

class ColorPalette {
    var name = "Color"
    var color: Color? = null
}
