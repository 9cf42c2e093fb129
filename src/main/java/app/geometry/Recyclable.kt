package app.geometry

/** An object that a pool hands out again after [recycle]. */
interface Recyclable {
    /** Hands this instance back to its pool. */
    fun recycle()

    /** Called when the pool hands this instance out again. */
    fun reset() {}
}
