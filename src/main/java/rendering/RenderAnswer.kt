/*
 * answerType says whether texture or bitmap holds the result; None means nothing was set.
 */
package rendering

import android.graphics.Bitmap
import gltexture.GLTexture

/** An operation's answer to a request: its texture or bitmap, and whether it is complete. */
interface RenderAnswer {
  val answerType: AnswerType
  val texture: GLTexture
  val bitmap: Bitmap?
  val isDone: Boolean

  /** Hands the answer back to its pool; it must not be used after that. */
  fun recycle()

  enum class AnswerType { None, Texture, Bitmap }
}
