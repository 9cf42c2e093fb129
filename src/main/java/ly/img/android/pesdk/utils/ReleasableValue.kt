/*
 * Wraps a ReleasableLazy with no outdated check and no release callback, so release runs only the
 * given block.
 */
package ly.img.android.pesdk.utils

/** A lazy value that can be let go: [isMade] tells whether it was made, [release] releases it through a block. */
class ReleasableValue<T>(initializer: () -> T) {
  private val lazy = ReleasableLazy(initializer = initializer)

  val value: T get() = lazy.value

  fun isMade(): Boolean = lazy.valueOrNull != null

  fun release(block: (T) -> Unit) = lazy.release(block)
}
