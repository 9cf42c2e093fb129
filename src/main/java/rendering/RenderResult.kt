package rendering

import android.graphics.Bitmap
import gltexture.GLTexture

/** Where an operation puts what it rendered. */
interface RenderResult {
  fun setResult(texture: GLTexture, isDone: Boolean)

  fun setResult(bitmap: Bitmap, isDone: Boolean)
}
