package extensions

import kotlin.reflect.KMutableProperty0

/** Stores value in the property and returns it, so a fetched value is kept for later reads. */
fun <T> cacheIn(value: T, property: KMutableProperty0<T>): T {
  property.set(value)
  return value
}
