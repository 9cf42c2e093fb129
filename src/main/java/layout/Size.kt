package layout

/**
 * Width and height of a layout or a block, in layout units.
 */
class Size(var width: Float, var height: Float) {
    /** Width over height: a 2000 by 500 size gives 4. */
    val aspect: Float
        get() = width / height
}
