/*
 * Something drawn over the preview on the UI canvas, when willDrawUi says so.
 */
package ly.img.android.pesdk.backend.views

import android.graphics.Canvas

/** Something the editor view draws over its preview, on the UI canvas. */
interface Renderable {
  /** Whether [onDrawUI] has something to draw. */
  var willDrawUi: Boolean

  fun onDrawUI(canvas: Canvas)
}
