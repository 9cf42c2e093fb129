/*
 * Helpers for walking view trees, finding a view's on-screen position and visible area, and hiding
 * the soft keyboard. getScreenTop and getVisibleRect both write into one shared two-int location
 * buffer, so their calls must not overlap.
 */
package app.ui.support

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import license.AppContext
import app.geometry.RectUtils

object ViewUtils {

  fun View.forEachChildView(recursive: Boolean = true, block: (View)->Unit ) {
    if (this is ViewGroup) {
      val childCount = this.childCount
      if(childCount > 0) {
        for (index in 0 until childCount) {
          val child = getChildAt(index)
          block(child)
          if(recursive) {
            // Depth-first: block sees each child before that child's descendants.
            child.forEachChildView(block = block)
          }
        }
      }
    }
  }

  fun View.findAncestorViewById(id: Int): View? {
    val parent = this.parent as? View ?: return null
    // findViewById searches the parent's whole subtree, so the match may be a sibling or cousin
    // rather than an ancestor; the climb returns null once the parent is not a View.
    return parent.findViewById<View>(id) ?: if (parent != this) parent.findAncestorViewById(id) else null
  }

  private val locationBuffer = IntArray(2)

  @JvmStatic
  fun getScreenTop(view: View?): Float {
    return if (view != null) {
      view.getLocationOnScreen(locationBuffer)
      // Removes the translation: a screen y of 300 with translationY 40 gives 260.
      locationBuffer[1].toFloat() - view.translationY
    } else {
      0.0f
    }
  }

  @JvmStatic
  @SuppressLint("CheckResult")
  fun getVisibleRect(view: View): Rect {
    // Get the screen location of the view
    view.getLocationOnScreen(locationBuffer)

    val viewRect = RectUtils.obtain(
      locationBuffer[0],
      locationBuffer[1],
      locationBuffer[0] + view.width,
      locationBuffer[1] + view.height
    )
    // Get the visible display frame (excluding system decorations like status bars)
    val visibleDisplayFrame = RectUtils.obtain()

    view.getWindowVisibleDisplayFrame(visibleDisplayFrame)

    // Compute the intersection of the view with the visible display frame
    viewRect.intersect(visibleDisplayFrame)

    RectUtils.recycle(visibleDisplayFrame)

    // If the view lies wholly outside the frame, intersect returns false and leaves viewRect as
    // the full view bounds.
    return viewRect
  }

  fun View.hideKeyboard(){
    // Hide keyboard
    val inputMethodManager = AppContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
  }

}
