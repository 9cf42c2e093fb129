/*
 * Base class for GL layers whose GL objects are created lazily inside glDrawLayer. The first call
 * initializes every registered SetupInit and then calls glSetup. Any later rebind or release
 * reported by the context handle repeats that sequence. glSetup is retried each call, and
 * afterGlSetupDone runs once after each successful setup. Activation and deactivation both request
 * a render.
 */
package ly.img.android.pesdk.backend.layer.base

import render.RenderRequest
import ly.img.android.opengl.canvas.GlContextHandle
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class GlLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
  private var glContextDestroyDetectionDummy: GlContextHandle? = null
  private var isIncomplete = false
  private var needBlocksInit = true
  protected var needSetup = true

  override fun onActivated() {
    super.onActivated()
    render()
  }

  protected open fun afterGlSetupDone() {
  }

  open fun onRebound() {
  }

  protected abstract fun onDrawLayer(requested: RenderRequest)

  override fun onDeactivated() {
    super.onDeactivated()
    render()
  }

  protected fun finalize() {
    glContextDestroyDetectionDummy = null
  }

  /**
   * Intended to be called during onDrawLayer, so that glDrawLayer reports false. The flag is
   * cleared at the start of each glDrawLayer.
   */
  fun flagAsIncomplete() {
    isIncomplete = true
  }

  fun glDrawLayer(requested: RenderRequest): Boolean {
    isIncomplete = false
    if (needBlocksInit) {
      needBlocksInit = false
      needSetup = true
      glContextDestroyDetectionDummy = object : GlContextHandle() {
        override fun onRebound() {
          super.onRebound()
          needBlocksInit = true
          needSetup = true
          // After re-arming setup, the layer's own onRebound hook is forwarded.
          this@GlLayer.onRebound()
        }

        override fun onRelease() {
          needBlocksInit = true
          needSetup = true
        }
      }
      setupBlocks.forEach {
        it.initialize()
      }
    }
    if (needSetup) {
      needSetup = !glSetup()
      if (!needSetup)
        afterGlSetupDone()
    }
    if (!needSetup) {
      // When shouldDrawLayer is false, drawing is skipped but the method still returns true unless
      // the layer was flagged incomplete.
      if (shouldDrawLayer()) onDrawLayer(requested)
      return !isIncomplete
    }
    return false
  }

  protected open fun shouldDrawLayer(): Boolean = true

  fun isIncomplete() = isIncomplete

  fun isSetupDone() = !needSetup
}
