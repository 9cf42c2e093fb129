/*
 * Runs a block and turns a NoClassDefFoundError into null, while every other error or exception
 * passes through.
 */
package delegates

/** Reads of parts that a build may leave out. */
object PropertyDelegates {
    /** The value, or null where a class that it needs is not in this build. */
    @JvmStatic
    fun <T> tryGet(block: () -> T): T? = try {
        block()
    } catch (e: NoClassDefFoundError) {
        null
    }
}
