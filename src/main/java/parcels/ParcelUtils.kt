package parcels

import android.os.Parcel

/**
 * Writes and reads values of a known class to and from a Parcel.
 */
object ParcelUtils {

    @JvmStatic
    fun writeValue(dest: Parcel, value: Any?, valueClass: Class<*>?) {
        if (valueClass != null) dest.writeValue(value)
    }

    @JvmStatic
    fun readValue(parcel: Parcel, valueClass: Class<*>?): Any? =
        if (valueClass != null) parcel.readValue(valueClass.classLoader ?: ParcelUtils::class.java.classLoader) else null

    /**
     * A class that can be instantiated for the given class: the class itself, or a standard
     * implementation of a collection interface.
     */
    @JvmStatic
    fun resolveClass(clazz: Class<*>): Class<*> = when {
        !clazz.isInterface && !java.lang.reflect.Modifier.isAbstract(clazz.modifiers) -> clazz
        java.util.Set::class.java.isAssignableFrom(clazz) -> java.util.HashSet::class.java
        java.util.Map::class.java.isAssignableFrom(clazz) -> java.util.HashMap::class.java
        else -> java.util.ArrayList::class.java
    }
}
