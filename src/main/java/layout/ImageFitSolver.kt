/*
 * Solves one row height so that an image and a text, both scaled to it, fill a given width.
 */
package layout

/**
 * Places an image beside a text in a row of a given width, both at the same height.
 */
object ImageFitSolver {

    /**
     * The row holds the image and the text side by side, each scaled to one height and together
     * as wide as [width]. Returns the image's width and height; an empty image gets no width.
     */
    fun fit(width: Float, imageWidth: Float, imageHeight: Float, textWidth: Float, textHeight: Float): FloatArray {
        val imageAspect = if (imageHeight > 0) imageWidth / imageHeight else 0f
        // Row width = height * imageAspect + height * textWidth / textHeight, solved for height.
        // Width 300 with a 200x100 image and 100x100 text gives height 100 and image width 200.
        val height = width / (imageAspect + textWidth / textHeight)
        return floatArrayOf(height * imageAspect, height)
    }
}
