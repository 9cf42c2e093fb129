/*
 * Seeded random pickers: setting seed rebuilds the Random, so the same seed replays the same
 * sequence of picks. The subclasses start at seed 0, draw a new value on every read of value, and
 * call their item supplier on each read, so a changed list shows at once.
 */
package properties

import kotlin.random.Random

/**
 * A pseudo-random source: the same seed gives the same values in the same order.
 */
open class LongProperty(seed: Long) {
    private var random = Random(seed)

    var seed: Long = seed
        set(value) {
            field = value
            random = Random(value)
        }

    /** A value of the range, both ends included. */
    fun nextInt(range: IntRange): Int = random.nextInt(range.first, range.last + 1)

    /**
     * An empty list throws IllegalArgumentException, because Random.nextInt(0) needs a bound above
     * zero.
     */
    fun <T> nextItem(items: List<T>): T = items[random.nextInt(items.size)]
}

/** Picks one item of the provided array on every read. */
class Property<T>(private val items: () -> Array<T>) : LongProperty(0) {
    val value: T
        get() = nextItem(items().asList())
}

/** Picks one item of the provided list on every read. */
class ListProperty<T>(private val items: () -> List<T>) : LongProperty(0) {
    val value: T
        get() = nextItem(items())
}

/** True on a read with a chance of [chances] in [outOf]. */
class BoolProperty(private val outOf: Int, private val chances: Int) : LongProperty(0) {
    /**
     * nextInt(0 until outOf) gives 0 to outOf-1, and the read is true below chances. For example,
     * outOf 10 with chances 3 is true for 0, 1 and 2. outOf must be above 0.
     */
    val value: Boolean
        get() = nextInt(0 until outOf) < chances
}

/** Adds the property to its owner's list, which seeds all of them for each layout. */
fun <T : LongProperty> T.register(owner: MutableList<LongProperty>): T = also { owner.add(it) }
