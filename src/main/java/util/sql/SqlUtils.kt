/*
 * Helpers for building SQL text with bound-parameter placeholders.
 */
package util.sql

object SqlUtils {
    val EMPTY_STRINGS = arrayOfNulls<String>(0)

    /**
     * A count of 3 appends "?,?,?"; a count of zero or less appends nothing.
     */
    fun appendPlaceholders(builder: StringBuilder, count: Int) {
        run {
            var i = 0
            while (i < count) {
                builder.append("?")
                if (i < count - 1) {
                    builder.append(",")
                }
                i++
            }
        }
    }

    fun newStringBuilder(): StringBuilder {
        return StringBuilder()
    }
}
