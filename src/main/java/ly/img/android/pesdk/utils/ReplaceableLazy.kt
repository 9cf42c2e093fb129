/*
 * The made flag, not a null check, records that a value exists, so a null from the initializer or
 * from set is kept. Calling set before get skips the initializer.
 */
package ly.img.android.pesdk.utils

/** A value made on its first read and replaceable: [get] reads it, [set] puts another in its place. */
class ReplaceableLazy<T>(private val initializer: () -> T) {
  private var made = false
  private var current: T? = null

  @Suppress("UNCHECKED_CAST")
  fun get(): T {
    if (!made) {
      current = initializer()
      made = true
    }
    return current as T
  }

  fun set(value: T) {
    current = value
    made = true
  }

  companion object {
    @JvmStatic
    fun <T> of(initializer: () -> T) = ReplaceableLazy(initializer)
  }
}
