/*
 * track returns its argument, so callers can wrap obtain calls in it. PoolKeys come from their own
 * pool of up to 100.
 */
package app.geometry

/**
 * Collects pooled objects obtained for one piece of work, so [recycle] hands them all back
 * together with the key itself. Each object is held once, however often it is added.
 */
class PoolKey : Recyclable {
    @JvmField
    val items = object : ArrayList<Recyclable>() {
        // The identity check makes a second add return false and keep one entry, so recycle never
        // recycles an object twice.
        override fun add(element: Recyclable) = none { it === element } && super.add(element)
    }

    fun <T : Recyclable> track(item: T): T {
        items.add(item)
        return item
    }

    fun <T : Recyclable> keep(item: T): T = track(item)

    fun recyclables(): MutableList<Recyclable> = items

    override fun recycle() {
        items.forEach { it.recycle() }
        // Cleared before the key goes back to POOL, so a reused key starts empty.
        items.clear()
        POOL.recycle(this)
    }

    companion object {
        @JvmField
        val POOL = ObjectPool(100) { PoolKey() }

        @JvmStatic
        val pool get() = POOL

        @JvmStatic
        fun obtain(): PoolKey = POOL.obtain()

        /** Runs [block] with a key and recycles everything the key tracked afterwards. */
        inline fun <R> use(block: (PoolKey) -> R): R {
            val key = obtain()
            try {
                // The finally hands everything back even when block throws.
                return block(key)
            } finally {
                key.recycle()
            }
        }
    }
}
