package extensions

/** The larger of the two values. */
infix fun Int.umax(other: Int): Int = if (this > other) this else other
