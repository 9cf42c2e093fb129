package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Base of the editor's own widgets: a frame that knows the screen density. */
open class BackendView @JvmOverloads constructor(
  context: Context?,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr) {
  @JvmField
  protected var uiDensity: Float = resources.displayMetrics.density
}
