package ly.img.android.pesdk.utils

/** A lazy value that can be let go: [f] tells whether it was made, [e] releases it through a block. */
class j0_2<T>(initializer: () -> T) {
  private val lazy = ReleasableLazy(initializer = initializer)

  val value: T get() = lazy.value

  fun f(): Boolean = lazy.valueOrNull != null

  fun e(block: (T) -> Unit) = lazy.release(block)
}
