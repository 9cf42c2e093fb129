/*
 * Adapts two blocks into an Animator listener. Both default to doing nothing, and other events
 * keep the adapter's empty handlers.
 */
package ly.img.android.pesdk.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** An animator listener made of the blocks to run at its start and end. */
class AnimatorCallbacks(
  private val onStart: () -> Unit = {},
  private val onEnd: () -> Unit = {}
) : AnimatorListenerAdapter() {
  override fun onAnimationStart(animation: Animator) = onStart()

  override fun onAnimationEnd(animation: Animator) = onEnd()
}
