/*
 * Holds a value that the initializer makes on the first get unless set came first. All members
 * lock the same instance, and a throwing initializer leaves the value unset for the next get to
 * retry.
 */
package ly.img.android.pesdk.utils

/** A value computed on first [get], that can also be [set] directly. */
class LazyValue<T>(private val initializer: () -> T) {
  private var value: T? = null
  private var isSet = false

  @Synchronized
  fun get(): T {
    if (!isSet) set(initializer())
    @Suppress("UNCHECKED_CAST")
    return value as T
  }

  @Synchronized
  fun set(value: T) {
    this.value = value
    isSet = true
  }

  /** Whether the value was computed or set already. */
  val isInitialized: Boolean
    @Synchronized get() = isSet
}

object LazyFactory {
  @JvmStatic
  fun <T> create(initializer: () -> T) = LazyValue(initializer)
}
