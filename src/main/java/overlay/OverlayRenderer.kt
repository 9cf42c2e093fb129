/*
 * Contract for anything that paints an overlay onto a canvas of a given size.
 */
package overlay

import android.graphics.Canvas
import app.geometry.MultiRect
import layout.Size
import properties.LongProperty

interface OverlayRenderer {

  fun render(canvas: Canvas, relativeRect: Size, prefferedRelativeInsets: MultiRect, alpha: Int, seed: LongProperty)

}
