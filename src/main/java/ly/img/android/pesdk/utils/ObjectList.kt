/*
 * An ArrayList whose append simply calls add.
 */
package ly.img.android.pesdk.utils

/** A list of objects that is added to at its end. */
open class ObjectList<T> : ArrayList<T>() {
  fun append(item: T) {
    add(item)
  }
}
