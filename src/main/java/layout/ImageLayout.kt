/*
 * Holds an image's width and height as floats, built directly or from an ImageSize.
 */
package layout

import size.ImageSize

/** The size an image takes in a block. */
class ImageLayout(val width: Float, val height: Float) {
    constructor(size: ImageSize) : this(size.width.toFloat(), size.height.toFloat())
}
