/*
 * Scatters randomly chosen images as non-overlapping particles in the border margin of a canvas.
 * render first places particle frames on a 1000-unit grid, keeping only those outside the inset
 * inner area and clear of earlier particles. It then draws each one with a random image and alpha,
 * scaling the grid to the canvas size. Every random value comes from pseudoRandom in a fixed
 * order, so the same sequence yields the same layout.
 */
package overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.geometry.MultiRect
import drawing.FitMode
import drawing.applyAlpha
import drawing.drawImage
import kotlin.math.roundToInt
import layout.Size
import ly.img.android.pesdk.backend.decoder.ImageSource
import properties.LongProperty

open class ParticleOverlay(private val images: List<ImageSource>,
                           private val relativeParticleRadius: Float = 0.04f,
                           private val maxParticleCount: Int = 50) : OverlayRenderer {

  private val paintLazy = lazy(LazyThreadSafetyMode.NONE) {
    Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
    }
  }

  val paint: Paint
    get() = paintLazy.value

  /**
   * Returns false at the first placed particle whose frame intersect reports as overlapping; an
   * empty list is always free.
   */
  private fun isFree(posList: List<ObviLixParticle>, frame: MultiRect): Boolean {
    posList.forEach {
      if (frame.intersect(it.frame)) {
        return false
      }
    }
    return true
  }

  override fun render(canvas: Canvas, size: Size, relativeInsets: MultiRect, alpha: Int, pseudoRandom: LongProperty) {
    if (images.isEmpty()) {
      throw RuntimeException("Images are empty!")
    }
    // Particles are placed on a 1000 x 1000 grid and scaled to the real size when drawn.
    val testInsets = MultiRect.obtainFromFloats(0f, 0f, 1000f, 1000f)
    // Vertical insets also scale by size.aspect, matching the vertical particle radius below.
    testInsets.top += (1000 * relativeInsets.top * size.aspect).roundToInt()
    testInsets.left += (1000 * relativeInsets.left).roundToInt()
    testInsets.right -= (1000 * relativeInsets.right).roundToInt()
    testInsets.bottom -= (1000 * relativeInsets.bottom * size.aspect).roundToInt()


    val particleCollection = mutableListOf<ObviLixParticle>()

    var triesLeft = 1000
    // Stops at maxParticleCount or after 1000 candidates, whichever comes first, so a crowded
    // margin yields fewer particles instead of looping forever.
    while (particleCollection.size < maxParticleCount && triesLeft-- > 0) {
      val particleRadiusInsets = (relativeParticleRadius * 1000).roundToInt()
      // The default radius of 0.04 gives 40 units across; with an aspect of 1.5 it gives 60 units
      // vertically.
      val particleRadiusHeightInsets = (relativeParticleRadius * 1000 * size.aspect).roundToInt()

      val centerX = pseudoRandom.nextInt(IntRange(particleRadiusInsets, (1000 - particleRadiusInsets)))
      val centerY = pseudoRandom.nextInt(IntRange(particleRadiusHeightInsets, (1000 - particleRadiusHeightInsets)))

      val particleRect = MultiRect.obtainFromFloats((centerX - particleRadiusInsets).toFloat(), (centerY - particleRadiusHeightInsets).toFloat(), (centerX + particleRadiusInsets).toFloat(), (centerY + particleRadiusHeightInsets).toFloat())
      if (!particleRect.intersect(testInsets) && isFree(particleCollection, particleRect)) {
        particleCollection.add(ObviLixParticle(particleRect))
      }
    }

    paint.applyAlpha(alpha)
    canvas.save()
    particleCollection.forEach {
      val source = pseudoRandom.nextItem(images)
      // Each particle gets its own alpha between 140 and 230, scaled by the alpha of the colour
      // passed in.
      paint.alpha = pseudoRandom.nextInt(IntRange(140, 230)) * Color.alpha(alpha) / 255
      canvas.drawImage(source, it.contentFrame.scaleXY(size.width / 1000, size.height / 1000), paint, FitMode.FIT)
      it.contentFrame.recycle()
    }
    canvas.restore()
  }

}
