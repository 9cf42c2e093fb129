/*
 * OperationCache implements this and returns itself as answer; there, each setResult replaces what
 * the previous call stored.
 */
package rendering

import android.graphics.Bitmap
import gltexture.GLTexture

/** Where an operation puts what it rendered; read back as its [answer]. */
interface RenderResult {
  val answer: RenderAnswer

  fun setResult(texture: GLTexture, isDone: Boolean)

  fun setResult(bitmap: Bitmap, isDone: Boolean)

  /** Hands the result back to its pool; it must not be used after that. */
  fun recycle()
}
