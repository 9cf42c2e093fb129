/*
 * A FrameLayout that reads the screen density once. While attached to a window, it is registered
 * with the StateHandler found in its context; in edit mode it registers nowhere.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base of the editor's own widgets: a frame that knows the screen density and, while attached,
 * gets the events of its calls table from the state handler of its editor.
 */
open class BackendView @JvmOverloads constructor(
  context: Context?,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr) {
  @JvmField
  protected var uiDensity: Float = resources.displayMetrics.density

  /**
   * Kept so that detaching unregisters from the same handler it registered with; cleared
   * afterwards.
   */
  private var attachedHandler: StateHandler? = null

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (!isInEditMode) attachedHandler = StateHandler.findInViewContext(context).also { it.register(this) }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    attachedHandler?.unregister(this)
    attachedHandler = null
  }
}
