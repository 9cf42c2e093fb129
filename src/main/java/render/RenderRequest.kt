/*
 * Six values define a request. isFinal, isAsync and needsCrop all follow isPreview, and sourceRect
 * defaults to region, so switching isPreview flips all three together.
 */
package render

import app.geometry.MultiRect
import app.geometry.Transformation

/**
 * What an operation is asked for: the region of the image, in image coordinates, rendered at
 * width x height, for the preview or for the export.
 */
interface RenderRequest {
  val isPreview: Boolean
  val region: MultiRect
  /**
   * Nothing here ties width and height to region; MutableRequest derives them as the region's size
   * divided by sourceSample.
   */
  val width: Int
  val height: Int
  /** The source pixels per requested pixel, 1 at full resolution. */
  val sourceSample: Float
  /** The image-to-screen transformation the request was made with. */
  val transformation: Transformation

  /** An export render, which must give the finished result. */
  val isFinal: Boolean
    get() = !isPreview

  /** Slow work may be left to a background task and answered later: the preview may, the export may not. */
  val isAsync: Boolean
    get() = isPreview

  /** The region of the source image that the request covers. */
  val sourceRect: MultiRect
    get() = region

  /** The result is cut to the crop: the export is; the preview shows the crop mask instead. */
  fun needsCrop(): Boolean = isFinal
}
