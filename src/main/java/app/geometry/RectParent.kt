/*
 * ObjectPool.recycle calls onRelease on instances of this type before pooling them.
 */
package app.geometry

/** A pooled object that knows the object it belongs to. */
interface RectParent : Recyclable {
    var parent: RectParent?

    /** Called when the pool takes this instance back. */
    fun onRelease() {}
}
