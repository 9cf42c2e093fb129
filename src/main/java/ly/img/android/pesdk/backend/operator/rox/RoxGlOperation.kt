package ly.img.android.pesdk.backend.operator.rox

import gltexture.GLTexture
import render.RenderRequest
import rendering.RenderResult

/**
 * An operation that renders with GL into a texture: [glSetup] runs before its first render (and
 * again on each render until it succeeds), [doOperation] answers the texture for a request.
 */
abstract class RoxGlOperation : RoxOperation() {

  private var isGlSetup = false
  private var isIncomplete = false

  /** Creates what the operation needs on the GL thread; false while it cannot yet. */
  protected open fun glSetup(): Boolean = true

  protected abstract fun doOperation(requested: RenderRequest): GLTexture

  override fun setup() {
    isGlSetup = false
  }

  override fun doOperation(requested: RenderRequest, result: RenderResult) {
    if (!isGlSetup) isGlSetup = glSetup()
    if (!isGlSetup) {
      isDirty = true
      return
    }
    isIncomplete = false
    val texture = doOperation(requested)
    result.setResult(texture, !isIncomplete)
    // An incomplete answer is rendered again on the next render.
    if (isIncomplete) isDirty = true
  }

  /** The texture answered for this request is not complete yet. */
  protected fun flagAsIncomplete() {
    isIncomplete = true
  }
}
