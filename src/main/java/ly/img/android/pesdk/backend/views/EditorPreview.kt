package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

/**
 * EditorPreview offers methods to handle the OpenGl Renderer of the Editor.
 * (like stop the Draw loop)
 *
 * @property context
 * @property attrs
 */
class EditorPreview(context: Context, attrs: AttributeSet?) : EditorViewBase(context, attrs) {

  /**
   * call this if you to stop the Editor.
   *
   */
  fun pauseRendering() {
    showState.pause()
  }

  /**
   * call this if you to start the Editor.
   *
   */
  fun resumeRendering2() {
    showState.resume()
  }

  /**
   * call this if you close the Editor.
   *
   */
  fun releaseRendering() {
    showState.notifyShutdown()
  }

  override fun onSizeChanged(w: Int, h: Int, wo: Int, ho: Int) {
    super.onSizeChanged(w, h, wo, ho)

    // The view's screen position is passed along with its size, so the show state can map preview
    // coordinates to the screen.
    val location = IntArray(2)
    getLocationOnScreen(location)

    // notify that there is a possible new showState layout
    showState.setSize(location[0], location[1], w, h,)
    // Marks the preview dirty so the next frame is laid out against the new size and position.
    showState.notifyPreviewDirty()
    // With its first size the preview can show the editor: the show state gets ready and the
    // source loads (LoadState).
    if (!showState.isReady()) showState.setReady()
  }

}
