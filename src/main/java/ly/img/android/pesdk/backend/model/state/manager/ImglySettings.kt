/*
 * Base class for settings objects whose fields are delegates. Each delegate registers in a shared
 * list in declaration order. That list's index ties together change detection, undo dumps and
 * reverts, change markers and parcel save/restore. Each delegate keeps its current value, its
 * construction value and a lock state, which onPrepare sets from feature checks. While a delegate
 * is locked, reads return the construction value and writes are only logged; while it is unlocked,
 * writes fire the delegate's change events. Parcel restore keeps one cache per index until the
 * delegate with that index registers.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.typeOf

import license.Feature

import ly.img.android.pesdk.backend.model.constant.RevertStrategy

import api.Revertible

import ly.img.android.pesdk.utils.DataSourceArrayList

import parcels.ParcelUtils
import parcels.ParcelableValue

@Suppress("unused")
abstract class ImglySettings : Settings<Enum<*>> {

    /**
     * Lock state of one property: UNINITIALIZED until updateLock first runs from onPrepare, then
     * UNLOCKED or LOCKED depending on isFeatureAllowed.
     */
    private enum class LockState {
        UNLOCKED, LOCKED, UNINITIALIZED
    }

    /**
     * Contract between a settings object and one registered value; ImglySettings reaches each
     * property only through this interface, by its position in the properties list.
     */
    interface Property<T> {
        val value: T
        fun applyDump(value: Any?): Boolean
        fun dump(): Any?
        fun isHasChangesMarker(): Boolean
        fun isDirty(): Boolean
        fun getPersistentClass(): Class<*>?
        fun restoreFromParcel(parcelCache: ParcelCache)
        fun delegateGet(thisRef: Settings<*>, property: KProperty<*>): T
        fun delegateSet(thisRef: Settings<*>, property: KProperty<*>, value: T)
        fun updateLock()
    }

    /**
     * Parcelable snapshot of one property's value together with the class used to read it back.
     */
    class ParcelCache : ParcelableValue {
        private val valueClass: Class<*>?
        private val value: Any?

        constructor(property: Property<*>) {
            this.valueClass = property.getPersistentClass()
            // Without a persistent class no value is stored, so such a property keeps its value
            // when restored from a parcel.
            this.value = if (valueClass != null) {
                property.value
            } else {
                null
            }
        }

        constructor(parcel: Parcel) {
            val getClass = parcel.readSerializable()
            // The class was written with writeSerializable; anything that does not read back as a
            // Class becomes null.
            valueClass = when (getClass) {
                is Class<*> -> getClass
                else -> null
            }
            value = ParcelUtils.readValue(parcel, valueClass)
        }

        fun getValue(): Any? {
            return value
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Order must match the parcel constructor: class first, then the value encoded with
            // that class.
            dest.writeSerializable(valueClass)
            ParcelUtils.writeValue(dest, value, valueClass)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ParcelCache> {
                override fun createFromParcel(source: Parcel): ParcelCache = ParcelCache(source)
                override fun newArray(size: Int): Array<ParcelCache?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds one setting. Being an inner class, it registers itself in the owning ImglySettings
     * when constructed, so its index in properties follows declaration order.
     */
    inner class DelegatedProperty<T>(
        value: T,
        private val persistentClass: Class<*>?,
        private val revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        private val hasChangesMarker: Boolean = true,
        private val callOnChange: Array<out String> = emptyArray(),
        private val feature: Feature? = null,
        private val beforeDump: Function0<Unit>? = null,
        private val afterDump: Function0<Unit>? = null,
        private val beforeRevert: Function0<Unit>? = null,
        private val afterRevert: Function0<Unit>? = null
    ) : Property<T> {
        override var value: T = value

        operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T = delegateGet(thisRef, property)

        operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T) = delegateSet(thisRef, property, value)

        /**
         * Value from construction; isDirty compares against it and delegateGet returns it while
         * LOCKED. Nothing here reassigns it.
         */
        private var initialValue: T = value

        private var lockState: LockState = LockState.UNINITIALIZED

        /**
         * Restores a value produced by dump, bracketed by beforeRevert and afterRevert;
         * afterRevert runs even if the restore throws. Always returns true.
         */
        override fun applyDump(value: Any?): Boolean {
            beforeRevert?.invoke()
            try {
                val restoredValue: Any? =
                    Settings.SavedState.copyIfCloneStrategy(value, revertStrategy)
                when (revertStrategy) {
                    // Rebuilds the existing list in place: each SettingsListHistoryItem is
                    // reverted and its layer settings are added again, and any other entry is
                    // skipped.
                    RevertStrategy.SETTINGS_LIST_REVERT -> {
                        val settingsList = this.value as MutableList<Settings<*>>
                        settingsList.clear()
                        value as List<*>
                        value.forEach {
                            if (it is Settings.SavedState.SettingsListHistoryItem) {
                                it.revertLayer()
                                settingsList.add(it.layerSettings)
                            }
                        }
                    }
                    // The value restores itself; if it is not Revertible, including null, it is
                    // left as it is.
                    RevertStrategy.REVERTIBLE_INTERFACE -> {
                        (this.value as? Revertible)?.restoreRevertState(restoredValue)
                    }
                    RevertStrategy.NONE -> {
                    }
                    else -> {
                        // Any other strategy, such as PRIMITIVE, assigns the copied dump directly.
                        this.value = restoredValue as T
                    }
                }
            } finally {
                afterRevert?.invoke()
            }

            return true
        }

        /**
         * Captures the current value for undo through copyByStrategy, bracketed by beforeDump and
         * afterDump; afterDump runs even if copying throws.
         */
        override fun dump(): Any? {
            beforeDump?.invoke()
            try {
                return Settings.SavedState.copyByStrategy(value, revertStrategy)
            } finally {
                afterDump?.invoke()
            }
        }

        override fun isHasChangesMarker(): Boolean {
            return hasChangesMarker
        }

        /**
         * Dirty only once updateLock has unlocked the property, only with a change marker, and
         * only when value differs from initialValue by equals. Example: initial 5, set to 7 gives
         * dirty; set back to 5 gives clean.
         */
        override fun isDirty(): Boolean {
            return when (lockState) {
                LockState.UNLOCKED -> {
                    isHasChangesMarker() && initialValue != value
                }
                LockState.LOCKED -> {
                    false
                }
                LockState.UNINITIALIZED -> {
                    false
                }
            }
        }

        override fun getPersistentClass(): Class<*>? {
            return persistentClass
        }

        @Suppress("UNCHECKED_CAST")
        override fun restoreFromParcel(parcelCache: ParcelCache) {
            // Without a persistent class the cache is ignored and the current value stays.
            persistentClass?.let { clazz ->
                if (Collection::class.java.isAssignableFrom(clazz)) {
                    val collection = ParcelUtils.resolveClass(clazz).newInstance()
                            as MutableCollection<Any?>
                    (parcelCache.getValue() as? Collection<*>)?.let {
                        collection.addAll(it)
                    }
                    this.value = collection as T
                } else {
                    this.value = parcelCache.getValue() as T
                }
            }
        }

        /**
         * Before the lock is set and while unlocked, the live value is returned; while LOCKED,
         * initialValue is returned.
         */
        override fun delegateGet(thisRef: Settings<*>, property: KProperty<*>): T {
            if (lockState == LockState.UNLOCKED || lockState == LockState.UNINITIALIZED) {
                return value
            }
            return initialValue
        }

        /**
         * Writes before onPrepare are stored without notification; unlocked writes also call
         * notifyChanged once per callOnChange event, in order; locked writes change nothing.
         */
        override fun delegateSet(thisRef: Settings<*>, property: KProperty<*>, value: T) {
            when (lockState) {
                LockState.UNINITIALIZED -> this.value = value
                LockState.UNLOCKED -> {
                    this.value = value
                    callOnChange.forEach {
                        notifyChanged(it)
                    }
                }
                LockState.LOCKED -> {
                    Log.i(
                        "IMGLY", "INFO: Your current licence," +
                                " doesn't allow editing ${thisRef.javaClass.simpleName}." +
                                " Your changes are ignored"
                    )
                }
            }
        }

        init {
            // A value read from the parcel before this property was registered is applied here.
            val index = properties.size
            // index is read before add, so it equals this property's position in properties and in
            // the parcel. Subclass properties are built after the ImglySettings(parcel)
            // constructor body, so their caches wait in parcelCaches until this point.
            val getClass = parcelCaches.getOrNull(index)
            if (getClass != null) {
                restoreFromParcel(getClass)
                // Cleared so that each cache is applied once.
                parcelCaches[index] = null
            }
            properties.add(this)
            // Becomes true once any property has a strategy other than NONE, and never turns false
            // again.
            isRevertible = isRevertible || revertStrategy != RevertStrategy.NONE
        }

        /**
         * Runs for every property from onPrepare. When the feature is not allowed, value is set to
         * null before locking, and reads then return initialValue.
         */
        override fun updateLock() {
            if (isFeatureAllowed(feature)) {
                lockState = LockState.UNLOCKED
            } else {
                this.value = null as T
                lockState = LockState.LOCKED
            }
        }

    }

    /**
     * The delegate of a settings property, named where it is declared as
     * `by ImglySettings.SettingValue(...)`: it becomes a [DelegatedProperty] of the settings object
     * that declares it. SettingsValue, SettingDelegate and Delegate are the same.
     */
    open class SettingValue<T>(
        private val value: T,
        private val persistentClass: Class<*>?,
        private val revertStrategy: RevertStrategy,
        private val hasChangesMarker: Boolean,
        private val callOnChange: Array<out String>,
        private val feature: Feature?,
        private val beforeDump: Function0<Unit>?,
        private val afterDump: Function0<Unit>?,
        private val beforeRevert: Function0<Unit>?,
        private val afterRevert: Function0<Unit>?
    ) {
        /**
         * Kotlin calls this when a property is declared with this delegate, so the
         * DelegatedProperty is created and registered in thisRef at that moment.
         */
        operator fun provideDelegate(thisRef: ImglySettings, property: KProperty<*>) = thisRef.DelegatedProperty(
            value, persistentClass, revertStrategy, hasChangesMarker, callOnChange, feature,
            beforeDump, afterDump, beforeRevert, afterRevert
        )
    }

    class SettingsValue<T>(
        value: T, persistentClass: Class<*>?, revertStrategy: RevertStrategy, hasChangesMarker: Boolean,
        callOnChange: Array<out String>, feature: Feature?, beforeDump: Function0<Unit>?, afterDump: Function0<Unit>?,
        beforeRevert: Function0<Unit>?, afterRevert: Function0<Unit>?
    ) : SettingValue<T>(value, persistentClass, revertStrategy, hasChangesMarker, callOnChange, feature, beforeDump, afterDump, beforeRevert, afterRevert)

    class SettingDelegate<T>(
        value: T, persistentClass: Class<*>?, revertStrategy: RevertStrategy, hasChangesMarker: Boolean,
        callOnChange: Array<out String>, feature: Feature?, beforeDump: Function0<Unit>?, afterDump: Function0<Unit>?,
        beforeRevert: Function0<Unit>?, afterRevert: Function0<Unit>?
    ) : SettingValue<T>(value, persistentClass, revertStrategy, hasChangesMarker, callOnChange, feature, beforeDump, afterDump, beforeRevert, afterRevert)

    class Delegate<T>(
        value: T, persistentClass: Class<*>?, revertStrategy: RevertStrategy, hasChangesMarker: Boolean,
        callOnChange: Array<out String>, feature: Feature?, beforeDump: Function0<Unit>?, afterDump: Function0<Unit>?,
        beforeRevert: Function0<Unit>?, afterRevert: Function0<Unit>?
    ) : SettingValue<T>(value, persistentClass, revertStrategy, hasChangesMarker, callOnChange, feature, beforeDump, afterDump, beforeRevert, afterRevert)

    /** A settings property whose persistent class is the class of its type. */
    protected inline fun <reified T> settingsProperty(
        value: T,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        hasChangesMarker: Boolean = true,
        vararg callOnChange: String
    ) = DelegatedProperty(value, (typeOf<T>().classifier as? KClass<*>)?.javaObjectType, revertStrategy, hasChangesMarker, callOnChange)

    /**
     * Same as settingsProperty with the change marker always on.
     */
    protected inline fun <reified T> settingModel(
        value: T,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        vararg callOnChange: String
    ) = settingsProperty(value, revertStrategy, true, *callOnChange)

    /**
     * Takes the same arguments as settingsProperty and returns the same result.
     */
    protected inline fun <reified T> settingBuilder(
        value: T,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        hasChangesMarker: Boolean = true,
        vararg callOnChange: String
    ) = settingsProperty(value, revertStrategy, hasChangesMarker, *callOnChange)

    /**
     * A settings property whose dumps run between [lockReadCall] and [unlockReadCall], and whose
     * reverts between [lockWriteCall] and [unlockWriteCall].
     */
    @Suppress("UNCHECKED_CAST")
    protected inline fun <reified T, S : ImglySettings> setting(
        value: T,
        revertStrategy: RevertStrategy,
        hasChangesMarker: Boolean,
        noinline lockReadCall: S.() -> Unit,
        noinline unlockReadCall: S.() -> Unit,
        noinline lockWriteCall: S.() -> Unit,
        noinline unlockWriteCall: S.() -> Unit
    ) = DelegatedProperty(
        value, T::class.java, revertStrategy, hasChangesMarker, emptyArray(), null,
        { lockReadCall(this as S) }, { unlockReadCall(this as S) }, { lockWriteCall(this as S) }, { unlockWriteCall(this as S) }
    )

    /** A list setting, filled by [init] and kept in the parcel as a [DataSourceArrayList]. */
    @Suppress("FunctionName")
    protected fun <T> DelegatedListProperty(init: DataSourceArrayList<T>.() -> Unit) =
        DelegatedProperty(DataSourceArrayList<T>().apply(init), DataSourceArrayList::class.java)

    /**
     * Registered properties in declaration order; the index is the key shared by dumps, change
     * markers and parcel caches.
     */
    private val properties = ArrayList<Property<*>>()
    /**
     * Computed once on first access, so it covers only the properties registered by then.
     */
    @get:JvmName("dumpChangeMarkers")
    protected val changeMarkers: Array<Boolean> by lazy {
        Array(properties.size) {
            properties[it].isHasChangesMarker()
        }
    }

    /**
     * Values read from the parcel, indexed like properties; an entry becomes null once its
     * property has taken it.
     */
    private var parcelCaches = mutableListOf<ParcelCache?>()

    @get:JvmName("isRevertible3")
    var isRevertible = false
        /**
         * Only set from DelegatedProperty's init.
         */
        private set

    /**
     * A property without a feature follows isAllowed, which is true unless overridden; any other
     * follows isConfigEnabled for its feature.
     */
    protected open fun isFeatureAllowed(feature: Feature?) = if (feature == null) isAllowed() else isConfigEnabled(feature)

    protected open fun isAllowed() = true

    /**
     * False when there are no properties, and before onPrepare, since no property is dirty until
     * it is unlocked.
     */
    override fun hasChanges(): Boolean {
        return properties.any {
            it.isDirty()
        }
    }

    /**
     * One entry per property in index order, each copied according to its revert strategy;
     * applyDump expects this same layout.
     */
    protected fun dumpValues(): Array<Any?> {
        return Array(properties.size) {
            properties[it].dump()
        }
    }

    /**
     * dump must have at least properties.size entries in the order dumpValues produces. Because
     * each property's applyDump returns true, the result is false only when there are no
     * properties.
     */
    protected fun applyDump(dump: Array<Any?>): Boolean {
        var result = false
        properties.forEachIndexed { index, property ->
            if (property.applyDump(dump[index])) {
                result = true
            }
        }

        return result
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Lock states are set here, after the superclass prepares; until then every property behaves
     * as UNINITIALIZED.
     */
    override fun onPrepare() {
        super.onPrepare()
        properties.forEach {
            it.updateLock()
        }
    }

    /**
     * Writes the count, then one ParcelCache per property in index order, the same sequence the
     * parcel constructor reads after super(parcel).
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(properties.size)
        properties.forEach {
            dest.writeParcelable(ParcelCache(it), 0)
        }
    }

    constructor() : super()

    protected constructor(parcel: Parcel?) : super(parcel) {
        parcel?.run {
            val getClass = ParcelCache::class.java.classLoader

            val propertiesSize = readInt()
            // A count of zero or less reads no caches.
            if (propertiesSize > 0) {
                repeat(propertiesSize) {
                    parcelCaches += readParcelable<ParcelCache?>(getClass)
                }
            }

            // Restores only properties registered before this body runs; the others take their
            // cache in DelegatedProperty's init. The !! requires a cache at each such index.
            properties.forEachIndexed { index, property ->
                property.restoreFromParcel(parcelCaches[index]!!)
                parcelCaches[index] = null
            }
        }
    }
}
