/*
 * Fills a GL texture from Android bitmaps. Upload happens either at once on the GL thread, or by
 * queuing a bitmap from any thread that is uploaded at the next setTextureUnit.
 */
package gltexture

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import app.geometry.ObjectPool
import app.geometry.Recyclable

/** A texture that holds the pixels of a bitmap. */
open class Texture : GLTexture(), Recyclable {

  @Volatile
  private var queuedBitmap: Bitmap? = null

  /** Uploads the bitmap at once; the GL context must be current on this thread. */
  fun setBitmap(bitmap: Bitmap) {
    // Creating the handle first also sends the stored sampling parameters.
    createHandleIfNeeded()
    GLES20.glBindTexture(textureTarget, textureHandle)
    GLUtils.texImage2D(textureTarget, 0, bitmap, 0)
    setSize(bitmap.width, bitmap.height)
    onTextureUploaded()
  }

  /** The mipmap levels the uploaded size has: 1 for a 1x1 texture, more for larger ones. */
  val mipCount: Int
    get() = 32 - Integer.numberOfLeadingZeros(maxOf(width, height, 1))

  /** Keeps the bitmap to upload when the texture is next bound on the GL thread. */
  fun queueBitmap(bitmap: Bitmap) {
    queuedBitmap = bitmap
  }

  override fun setTextureUnit(textureUnit: Int) {
    // The queue is emptied before uploading, so a bitmap is uploaded once; one queued meanwhile
    // waits for the next bind.
    queuedBitmap?.let {
      queuedBitmap = null
      setBitmap(it)
    }
    super.setTextureUnit(textureUnit)
  }

  /**
   * Returns this texture to the shared pool.
   */
  override fun recycle() = pool.recycle(this)

  companion object Factory {
    @JvmStatic
    val pool = ObjectPool(8) { Texture() }

    /** A texture that samples with linear filtering. */
    @JvmStatic
    fun LINEAR() = Texture().apply { setFilter(GLES20.GL_LINEAR) }
  }
}
