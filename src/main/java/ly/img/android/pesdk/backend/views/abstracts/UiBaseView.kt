/*
 * A plain View that reads the screen density once at construction.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Base of the editor's self-drawn controls: a view that knows the screen density. */
open class UiBaseView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
  @JvmField
  protected var uiDensity: Float = resources.displayMetrics.density
}
