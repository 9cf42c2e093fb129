/*
 * Keeps one decoded bitmap of the current image and draws regions of it into framebuffer textures.
 * Outside an export, a worker-thread decode starts as soon as the image is set, and the listener
 * is told when it is ready. drawTo either waits for that decode or, when blocking, decodes on the
 * calling thread. The bitmap goes into the texture only when it changed or the texture lost its
 * content, and each region becomes the texture coordinates of one quad.
 */
package gltexture

import android.graphics.Bitmap
import android.opengl.GLES20
import app.geometry.MultiRect
import glprogram.GlProgramShapeDraw
import ly.img.android.opengl.canvas.GLCanvas
import ly.img.android.opengl.canvas.GlContextHandle
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The loaded image on the GL side: the image is decoded once, fitted into the texture size limit,
 * and any region of it (in image coordinates) is drawn into a framebuffer texture.
 */
class SourceTextureTile : GlContextHandle() {

  private var imageSource: ImageSource? = null
  @Volatile
  private var decoded: Bitmap? = null
  @Volatile
  private var decoding = false
  private var uploadedBitmap: Bitmap? = null
  private var updateListener: (() -> Unit)? = null

  private val texture = Texture().apply { setFilter(GLES20.GL_LINEAR) }
  private val shape = GLCanvas(false)
  private val program = GlProgramShapeDraw()
  private val texCoords = FloatArray(8)

  /** Called on the worker thread when the image was decoded in the background. */
  fun setUpdateListener(listener: () -> Unit) {
    updateListener = listener
  }

  fun hasSource() = imageSource != null

  /** Sets the image; outside an export, decoding starts in the background at once. */
  fun setImageSource(source: ImageSource, isExport: Boolean) {
    imageSource = source
    decoded = null
    // An export leaves decoding to drawTo, which then decodes blocking or starts the background
    // decode.
    if (!isExport) decodeAsync(source)
  }

  private fun decode(source: ImageSource): Bitmap? = source.getBitmap(MAX_SIZE, MAX_SIZE, true)

  private fun decodeAsync(source: ImageSource) {
    // Only one decode runs at a time. A source set meanwhile is picked up when the running decode
    // ends.
    if (decoding) return
    decoding = true
    ThreadUtils.getWorker().addTask(Runnable {
      val bitmap = decode(source)
      decoding = false
      // A result for a source that was replaced is dropped, and decoding starts over for the
      // current source.
      if (imageSource === source) {
        decoded = bitmap
        updateListener?.invoke()
      } else {
        imageSource?.let { decodeAsync(it) }
      }
    })
  }

  /**
   * Draws [region] of the image into [target]. Blocking, the image is decoded here if it is not
   * yet; else false is returned until the background decoding is done.
   */
  fun drawTo(region: MultiRect, target: GlFrameBufferTexture, blocking: Boolean): Boolean {
    val source = imageSource ?: return false
    // A blocking call decodes on this thread and keeps the result for later calls.
    val bitmap = decoded ?: if (blocking) decode(source)?.also { decoded = it } else null
    if (bitmap == null) {
      if (!blocking) decodeAsync(source)
      return false
    }
    // isUploaded turns false when the texture is released, so a lost texture is filled again.
    if (uploadedBitmap !== bitmap || !texture.isUploaded) {
      texture.setBitmap(bitmap)
      uploadedBitmap = bitmap
    }
    val size = source.size
    val width = size.width.toFloat().takeIf { it > 0 } ?: bitmap.width.toFloat()
    val height = size.height.toFloat().takeIf { it > 0 } ?: bitmap.height.toFloat()
    // Edges are divided by the image's own size, not the decoded bitmap's, so a region in image
    // pixels stays right even when decoding scaled down. For example, left 1000 of a 4000-wide
    // image gives 0.25. A size of 0 falls back to the bitmap size.
    val left = region.left / width
    val top = region.top / height
    val right = region.right / width
    val bottom = region.bottom / height
    // In the corner order of GLCanvas.DEFAULT_TEX_COORDS: top-left, bottom-left, top-right, bottom-right.
    texCoords[0] = left; texCoords[1] = bottom
    texCoords[2] = left; texCoords[3] = top
    texCoords[4] = right; texCoords[5] = bottom
    texCoords[6] = right; texCoords[7] = top
    shape.setTexCoords(texCoords)
    // The target is cleared to transparent before the region is drawn.
    target.bind(true, 0)
    shape.bindProgram(program)
    program.setTexture(texture)
    shape.draw()
    shape.unbindProgram()
    target.unbind()
    return true
  }

  override fun onRelease() {
    // With no bitmap remembered, the next drawTo uploads the bitmap again.
    uploadedBitmap = null
  }

  private companion object {
    /** The longest side the image is decoded at. */
    const val MAX_SIZE = 2048
  }
}
