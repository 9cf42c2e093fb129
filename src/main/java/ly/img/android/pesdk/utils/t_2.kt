package ly.img.android.pesdk.utils

/** A value made on its first read and replaceable: [a] reads it, [c] puts another in its place. */
class t_2<T>(private val initializer: () -> T) {
  private var made = false
  private var current: T? = null

  @Suppress("UNCHECKED_CAST")
  fun a(): T {
    if (!made) {
      current = initializer()
      made = true
    }
    return current as T
  }

  fun c(value: T) {
    current = value
    made = true
  }

  companion object {
    @JvmStatic
    fun <T> a(initializer: () -> T) = t_2(initializer)
  }
}
