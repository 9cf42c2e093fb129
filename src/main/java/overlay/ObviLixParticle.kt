/*
 * Wraps a particle's placement frame and derives an inner drawing frame, inset on every side by a
 * tenth of its width.
 */
package overlay

import app.geometry.MultiRect

data class ObviLixParticle(val frame: MultiRect) {

  val contentFrame: MultiRect
    get() {
      val particleBorder = frame.width * 0.1f
      return MultiRect.obtainCopy(frame).apply {
        top += particleBorder
        left += particleBorder
        right -= particleBorder
        bottom -= particleBorder
      }
    }

}
