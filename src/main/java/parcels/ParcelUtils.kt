/*
 * Parcel helpers: values written and read only when a class is given, a concrete class for a
 * declared type, and lazy values saved with a flag.
 */
package parcels

import android.os.Parcel

/**
 * Writes and reads values of a known class to and from a Parcel.
 */
object ParcelUtils {

    @JvmStatic
    fun writeValue(dest: Parcel, value: Any?, valueClass: Class<*>?) {
        // A null class writes nothing, so readValue must get null too or it reads another field's
        // data.
        if (valueClass != null) dest.writeValue(value)
    }

    /**
     * Boot loader classes such as String report a null class loader, so this class's loader stands
     * in.
     */
    @JvmStatic
    fun readValue(parcel: Parcel, valueClass: Class<*>?): Any? =
        if (valueClass != null) parcel.readValue(valueClass.classLoader ?: ParcelUtils::class.java.classLoader) else null

    /**
     * A class that can be instantiated for the given class: the class itself, or a standard
     * implementation of a collection interface.
     */
    @JvmStatic
    fun resolveClass(clazz: Class<*>): Class<*> = when {
        // Example: HashSet and ArrayList come back unchanged, SortedSet gives HashSet, and List or
        // any abstract non-collection class gives ArrayList.
        !clazz.isInterface && !java.lang.reflect.Modifier.isAbstract(clazz.modifiers) -> clazz
        java.util.Set::class.java.isAssignableFrom(clazz) -> java.util.HashSet::class.java
        java.util.Map::class.java.isAssignableFrom(clazz) -> java.util.HashMap::class.java
        else -> java.util.ArrayList::class.java
    }

    /** Writes whether the lazy value was computed, and its value if so. */
    @JvmStatic
    fun <T : android.os.Parcelable?> writeLazyValue(dest: Parcel, value: ly.img.android.pesdk.utils.LazyValue<T>, flags: Int) {
        // The flag comes first so readLazyValue knows whether a value follows.
        dest.writeInt(if (value.isInitialized) 1 else 0)
        if (value.isInitialized) dest.writeParcelable(value.get(), flags)
    }

    /** Restores a lazy value that writeLazyValue wrote; one not computed stays lazy. */
    @JvmStatic
    fun <T : android.os.Parcelable?> readLazyValue(parcel: Parcel, value: ly.img.android.pesdk.utils.LazyValue<T>, classLoader: ClassLoader) {
        @Suppress("UNCHECKED_CAST")
        if (parcel.readInt() == 1) value.set(parcel.readParcelable<android.os.Parcelable>(classLoader) as T)
    }
}
