/*
 * Resolves class names from a possibly nested array into one flat array of classes of the given
 * type. It walks nested arrays depth first, so the result keeps their order.
 */
package ly.img.android.pesdk.utils

/** Loading classes by name. */
object ClassUtils {

    /**
     * The classes named in the array, in order; an element may be a class name or a nested array
     * of them. Names whose class is not in the build, or not of the type, are left out.
     */
    @JvmStatic
    fun <T> recursiveClassArrayLoad(names: Array<*>, type: Class<T>): Array<Class<out T>> {
        val result = ArrayList<Class<out T>>()
        fun load(entries: Array<*>) {
            for (entry in entries) {
                when (entry) {
                    is Array<*> -> load(entry)
                    is String -> try {
                        // Class.forName also initializes the class. A class not assignable to type
                        // is dropped, and entries that are neither strings nor arrays are ignored.
                        Class.forName(entry).takeIf { type.isAssignableFrom(it) }?.let { result.add(it.asSubclass(type)) }
                    } catch (e: ClassNotFoundException) {
                    }
                }
            }
        }
        load(names)
        @Suppress("UNCHECKED_CAST")
        return result.toArray(arrayOfNulls<Class<out T>>(0)) as Array<Class<out T>>
    }
}
