/*
 * Lets a drawing thread and the GL thread share one bitmap under a single ReentrantLock.
 * lockCanvas takes the lock and returns a cleared canvas, unlockCanvas marks the bitmap changed
 * and releases the lock, and setTextureUnit takes the same lock to upload a changed bitmap once.
 * The lock stays held between the two canvas calls, so both must run on the same thread.
 */
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Canvas
import android.opengl.GLES20
import android.opengl.GLUtils
import gltexture.GLTexture
import java.util.concurrent.locks.ReentrantLock

/**
 * A texture drawn with an android [Canvas]: [lockCanvas], draw, [unlockCanvas] on any thread; the
 * drawing is uploaded when the texture is next bound on the GL thread.
 */
open class GlCanvasTexture @JvmOverloads constructor(width: Int = 1, height: Int = 1) : GLTexture() {

  private val lock = ReentrantLock()
  private var bitmap: Bitmap? = null
  private var changed = false

  /** True once something was drawn into the texture. */
  @Volatile
  var isReady = false
    private set

  init {
    setSize(width, height)
  }

  /** A canvas of the texture's size, cleared; hold it until [unlockCanvas]. */
  fun lockCanvas(): Canvas? {
    lock.lock()
    // The cached bitmap is reused only while it matches the current size, with each side clamped
    // to at least 1: a 0x5 texture gets a 1x5 bitmap, and any size change allocates a new one.
    val current = bitmap?.takeIf { it.width == width.coerceAtLeast(1) && it.height == height.coerceAtLeast(1) }
      ?: Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888).also { bitmap = it }
    current.eraseColor(0)
    return Canvas(current)
  }

  fun unlockCanvas() {
    changed = true
    isReady = true
    lock.unlock()
  }

  override fun setTextureUnit(textureUnit: Int) {
    super.setTextureUnit(textureUnit)
    lock.lock()
    try {
      val drawn = bitmap
      // The flag is cleared under the lock, so each drawing is uploaded only once; a canvas held
      // on another thread makes binding wait until unlockCanvas.
      if (changed && drawn != null) {
        changed = false
        GLUtils.texImage2D(textureTarget, 0, drawn, 0)
        onTextureUploaded()
      }
    } finally {
      lock.unlock()
    }
  }
}
