/*
 * A property delegate over a WeakReference. getValue returns null once the object has been
 * collected, and setValue wraps each new value in a fresh reference. referenceDelegate is a
 * shorthand for the constructor.
 */
package delegates

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * A property that holds its object weakly, so the object can be collected or cleared.
 */
class ReferenceDelegate<T>(value: T?) {
    private var reference = WeakReference(value)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference(value)
    }
}

fun <T> referenceDelegate(value: T?) = ReferenceDelegate(value)
