/*
 * The cached value sits in a Cache wrapped by a Checker, whose isValid flag the owner sets.
 * release passes a non-null value to the callback, then clears it and resets isValid.
 */
package ly.img.android.pesdk.utils

/**
 * Keeps one reusable object (e.g. a buffer). The checker tells whether the cached one still fits;
 * a replaced or released object goes to the release callback.
 */
class ObjectCache<T>(releaseCallback: (T) -> Unit = {}) {

  inner class Cache(val releaseCallback: (T) -> Unit) {
    var value: T? = null
  }

  inner class Checker(val cache: Cache) {
    var isValid = false
  }

  val checker = Checker(Cache(releaseCallback))

  val value: T? get() = checker.cache.value

  fun release() {
    checker.cache.value?.let(checker.cache.releaseCallback)
    checker.cache.value = null
    checker.isValid = false
  }
}
