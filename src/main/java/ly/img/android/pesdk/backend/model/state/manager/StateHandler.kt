/*
 * Acts as the editor's registry of models and its event hub. Lookups use a normalized key class,
 * so a product's own subclass and its abstract parent share one instance. That instance is created
 * lazily from the settings list or by reflection, then attached and saved to the history. Each
 * object registered for events gets an EventBridge whose calls table comes from registry classes
 * loaded by name. A static map from context to handler lets views find their editor's handler by
 * walking ContextWrapper chains.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Parcel
import app.state.events.EventBridge
import app.state.events.EventScheduler
import app.state.events.SettingsProvider
import app.state.events.StateEventDispatcher
import events.ActionRegistry
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import license.Feature
import license.SettingsHolder

/**
 * The editor's state: hands out the state and settings models by class (creating them on first
 * use, the settings from its [SettingsList]), and sends their events to the registered objects'
 * calls tables.
 */
open class StateHandler(
    context: Context,
    private val stateSource: SettingsHolder?,
    val settingsList: SettingsList
) : SettingsProvider {

    /**
     * Passes no stateSource, so the product comes from the settings list's holder.
     */
    constructor(context: Context, settingsList: SettingsList) : this(context, null, settingsList)

    @Suppress("DEPRECATION")
    constructor(context: Context) : this(context, null, SettingsList())

    class StateHandlerException(message: String) : RuntimeException(message)

    /** A listener of every event of the handler. */
    fun interface EventListener {
        fun onEvent(event: String, isRevert: Boolean)
    }

    /**
     * Keyed by getKeyClass, so there is at most one model per key class.
     */
    private val states = ConcurrentHashMap<Class<*>, StateModel<*>>()
    /**
     * Every event name sent so far. Each newly registered bridge starts from a copy of it.
     */
    private val firedEvents = Collections.synchronizedSet(HashSet<String>())
    /**
     * One scheduler per event name, created when an object first registers for that event. Events
     * without a scheduler run no synchronous calls.
     */
    private val schedulers = ConcurrentHashMap<String, EventScheduler>()
    /**
     * Keyed by identity, so equal but distinct objects each get their own bridge. The map itself
     * is not thread-safe, hence the synchronized blocks around every use.
     */
    private val bridges = IdentityHashMap<Any, EventBridge>()
    private val eventDispatcher = StateEventDispatcher()

    /** The context of the editor that holds this handler (its activity, once bound). */
    var context: Context = context
        private set

    init {
        // Registers under its context during construction, so findInViewContext can find it from
        // then on.
        synchronized(handlers) { handlers[context] = this }
    }

    /** Set while a recreated editor is to take this handler over: it is not released meanwhile. */
    private var retained = false

    /** Keeps this handler for the next instance of the editor, which takes it by [switchHandler]. */
    fun retain() {
        // While this is set, release returns at once and keeps everything.
        retained = true
    }

    /** Binds this handler to a new context of the editor (a recreated activity). */
    fun switchHandler(context: Context) {
        // Clears retained so a later release frees the handler. The old context's entry is swapped
        // for the new one under one lock, so a lookup never sees both entries or neither.
        retained = false
        synchronized(handlers) {
            handlers.remove(this.context)
            handlers[context] = this
        }
        this.context = context
    }

    /**
     * An explicit stateSource wins. Otherwise the settings list must have a holder, or this
     * throws.
     */
    override val settingsHolder: SettingsHolder
        get() = stateSource ?: settingsList.settingsHolder!!

    fun getConfigType(): SettingsHolder = settingsHolder

    /** The product (photo or video editor) that this handler's editor is. */
    val product: SettingsHolder
        get() = settingsHolder

    // region lookup
    @Suppress("UNCHECKED_CAST")
    fun <StateClass : StateModel<*>> getStateModel(stateClass: Class<StateClass>): StateClass {
        // Double-checked creation. A lock-free read comes first, then a second read under the
        // lock, so two threads cannot create two models for one key.
        val key = getKeyClass(stateClass)
        states[key]?.let { return it as StateClass }
        synchronized(states) {
            states[key]?.let { return it as StateClass }
            // Settings subclasses come from the settings list. Other models are built by their
            // no-argument constructor, using the product's own class when the requested class is
            // abstract.
            val model: StateModel<*> = if (Settings::class.java.isAssignableFrom(stateClass)) {
                settingsList.getSettingsInstance(stateClass)
            } else {
                getImplementationClass(settingsHolder, stateClass).getConstructor().newInstance()
            }
            // Stored before attaching. A lookup of the same class from inside attachToHandler or
            // saveToHistory then gets this model instead of creating another.
            states[key] = model
            model.attachToHandler(this)
            (model as? Settings<*>)?.saveToHistory()
            return model as StateClass
        }
    }

    /**
     * This and the following lookup methods all delegate to getStateModel and behave identically.
     */
    fun <StateClass : StateModel<*>> getStateByClass(stateClass: Class<StateClass>) = getStateModel(stateClass)
    fun <StateClass : StateModel<*>> getState(stateClass: Class<StateClass>) = getStateModel(stateClass)
    fun <StateClass : StateModel<*>> getStateByKey(stateClass: Class<StateClass>) = getStateModel(stateClass)
    fun <StateClass : StateModel<*>> getStateModelOrCreate(stateClass: Class<StateClass>) = getStateModel(stateClass)
    fun <StateClass : StateModel<*>> getSettingsModel(stateClass: Class<StateClass>) = getStateModel(stateClass)
    fun <StateClass : StateModel<*>> getSettings2(stateClass: Class<StateClass>) = getStateModel(stateClass)
    fun <StateClass : StateModel<*>> findState(stateClass: Class<StateClass>) = getStateModel(stateClass)
    fun <StateClass : StateModel<*>> m(stateClass: Class<StateClass>) = getStateModel(stateClass)
    operator fun <StateClass : StateModel<*>> get(stateClass: Class<StateClass>) = getStateModel(stateClass)
    operator fun <StateClass : StateModel<*>> get(stateClass: KClass<StateClass>) = getStateModel(stateClass.java)
    inline fun <reified StateClass : StateModel<*>> getStateByKey() = getStateModel(StateClass::class.java)
    fun <StateClass : StateModel<*>> getSettingsOf(stateClass: Class<StateClass>) = getStateModel(stateClass)
    fun <StateClass : StateModel<*>> getSettingsInstance(stateClass: Class<StateClass>) = getStateModel(stateClass)

    override fun <StateClass : Settings<*>> getSettings(stateClass: Class<StateClass>): StateClass = getStateModel(stateClass)

    override fun <StateClass : StateModel<*>> getState(stateClass: KClass<StateClass>): StateClass = getStateModel(stateClass.java)

    /**
     * A new settings model of the class (the product's own class for an abstract one), made by its
     * constructor that takes the arguments; whoever adds it (the layer list) attaches it.
     */
    fun <T : Settings<*>> createSettingsModel(settingsClass: Class<T>, vararg args: Any?): T {
        // Picks the first public constructor whose parameter count matches and whose parameter
        // types each accept the argument, with null matching any type. For example,
        // TextLayerSettings with a TextStickerConfig selects the constructor that takes the
        // config, not the Parcel one. If nothing matches, first throws NoSuchElementException.
        val implementation = getImplementationClass(settingsHolder, settingsClass)
        val constructor = implementation.constructors.first { constructor ->
            constructor.parameterTypes.size == args.size &&
                constructor.parameterTypes.indices.all { args[it] == null || constructor.parameterTypes[it].isInstance(args[it]) }
        }
        return implementation.cast(constructor.newInstance(*args))
    }

    fun <T : Settings<*>> createState(settingsClass: Class<T>, vararg args: Any?) = createSettingsModel(settingsClass, *args)

    /** The model of the class with the given name, as the given type. */
    fun <T> getSettingsNamed(className: String, type: Class<T>): T = type.cast(findStateByName(className))

    /**
     * Class.forName throws ClassNotFoundException for an unknown name. A known class is created if
     * it is absent.
     */
    @Suppress("UNCHECKED_CAST")
    fun findStateByName(className: String): StateModel<*> =
        getStateModel(Class.forName(className) as Class<StateModel<*>>)

    /**
     * Only checks and never creates, so this stays false until the model was first requested.
     */
    fun hasSettings(stateClass: Class<out Settings<*>>): Boolean = states.containsKey(getKeyClass(stateClass))

    /**
     * A name that cannot be loaded counts as absent instead of throwing.
     */
    fun hasStateNamed(className: String): Boolean = try {
        states.containsKey(getKeyClass(Class.forName(className)))
    } catch (e: ClassNotFoundException) {
        false
    }
    // endregion

    // region licence
    fun isFeatureEnabled(feature: Feature): Boolean = settingsList.isFeatureEnabled(feature)
    /**
     * Identical to isFeatureEnabled.
     */
    fun isFeatureAllowed(feature: Feature): Boolean = isFeatureEnabled(feature)
    // endregion

    // region events
    /** Registers a state model of this handler, so its calls table gets the events. */
    fun registerState(model: StateModel<*>) = register(model)

    fun unregisterState(model: StateModel<*>) = unregister(model)

    /**
     * Registers the object for the events of its class's calls table (found in the registries),
     * and runs its init call.
     */
    fun register(obj: Any) {
        // An object whose class and superclasses have no calls table is ignored silently.
        val registry = findRegistry(obj.javaClass) ?: return
        val bridge = synchronized(bridges) {
            // An object that is already registered is left as it is, so registering twice never
            // doubles its calls.
            if (bridges.containsKey(obj)) return
            // The bridge gets a snapshot of the events fired so far, not a live view.
            EventBridge(obj, registry, HashSet(firedEvents), this).also { bridges[obj] = it }
        }
        // For every event key in each table, the bridge joins that event's scheduler in the
        // matching thread kind. One bridge can therefore sit in many schedulers.
        registry.synchronyCalls.keys.forEach { scheduler(it).addSynchronyObject(bridge) }
        registry.mainThreadCalls.keys.forEach { scheduler(it).addMainThreadObject(bridge) }
        registry.workerThreadCalls.keys.forEach { scheduler(it).addWorkerThreadObject(bridge) }
    }

    fun unregister(obj: Any) {
        // Removes the bridge and clears its instance. For an unknown object the removal yields
        // null and nothing happens.
        synchronized(bridges) { bridges.remove(obj) }?.clearInstance()
    }

    /**
     * These register and unregister variants, including v and C, only forward to register and
     * unregister.
     */
    fun registerOperation(operation: Any) = register(operation)
    fun unregisterOperation(operation: Any) = unregister(operation)
    fun attachLayer(layer: Any) = register(layer)
    fun detachLayer(layer: Any) = unregister(layer)

    fun v(obj: Any) = register(obj)
    fun C(obj: Any) = unregister(obj)
    fun registerListener(obj: Any) = register(obj)
    fun unregisterListener(obj: Any) = unregister(obj)

    /**
     * Creates the scheduler for an event on first use. getOrPut on a ConcurrentHashMap keeps one
     * scheduler per name.
     */
    private fun scheduler(event: String) = schedulers.getOrPut(event) { EventScheduler(event) }

    /**
     * Sends the event: the synchronous handlers run now, the main-thread ones on the main looper,
     * the worker ones on the worker queue.
     */
    fun notifyStateChange(event: String, isRevert: Boolean) {
        // Recorded before dispatch, so every bridge created afterwards counts this event as fired.
        // Synchronous calls run only when a scheduler exists, while eventDispatcher gets every
        // event.
        firedEvents.add(event)
        schedulers[event]?.dispatchSynchronyEvents(isRevert)
        eventDispatcher.dispatchEvent(event, isRevert)
    }
    // endregion

    /**
     * Whether the user changed anything: the history of level 0 stands past the given step (a
     * restored editor starts one step in).
     */
    fun hasChanges(level: Int): Boolean =
        getStateModel(ly.img.android.pesdk.backend.model.state.HistoryState::class.java).getCurrentIndex(0) > level

    /** A settings list with the values of this handler's settings, for another editor. */
    fun createSettingsListDump(): SettingsList {
        // Round-trips the list through a Parcel: write it, rewind to 0, then read it back, which
        // gives new objects. The parcel is recycled even if reading throws.
        val parcel = Parcel.obtain()
        try {
            settingsList.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return SettingsList.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun release() {
        // A retained handler stays whole until switchHandler. After that, release must be called
        // again to free it.
        if (retained) return
        // Drops the context entry, clears every bridge so registered objects stop getting calls,
        // and then releases the settings list.
        synchronized(handlers) { handlers.remove(context) }
        synchronized(bridges) {
            bridges.values.forEach { it.clearInstance() }
            bridges.clear()
        }
        settingsList.release()
    }

    override fun describeContents() = 0

    /**
     * Parcelling the handler writes only its settings list.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = settingsList.writeToParcel(dest, flags)

    companion object {
        // The keys are contexts and are held weakly. findInViewContext walks wrapper chains to
        // find a key.
        private val handlers = WeakHashMap<Context, StateHandler>()

        /** The registries of the calls tables, each a class with a static map "factories". */
        private val registryNames = listOf(
            "AdjustmentOperatorFactories", "AdjustmentPanelFactories", "BackendLayerFactories",
            "BackendModelFactories", "BlendLayerFactories", "CoreStateFactories",
            "EditorActivityFactories", "FilterOperatorFactories", "FilterViewHolderFactories",
            "GraphicLayerFactories", "ImageLayerFactories", "ObviLixPanelFactories",
            "OverlayViewHolderFactories", "SpriteDurationFactories", "TextOptionToolPanelFactories",
            "TransformToolPanelFactories", "UiComponentFactories", "VideoTrimPanelFactories"
        )

        /** The calls tables by class, from the registries that the build holds. */
        private val registries: Map<Class<*>, ActionRegistry> by lazy {
            // Built once on first use. Each registry class's static factories map is merged in,
            // and a later registry overwrites earlier entries for the same class. A registry class
            // missing from the build is skipped.
            HashMap<Class<*>, ActionRegistry>().apply {
                registryNames.forEach { name ->
                    try {
                        @Suppress("UNCHECKED_CAST")
                        putAll(Class.forName("app.factory.registry.$name").getField("factories").get(null) as Map<Class<*>, ActionRegistry>)
                    } catch (e: ClassNotFoundException) {
                    }
                }
            }
        }

        // Walks from the class up its superclasses and returns the first table found. Interfaces
        // are not searched, and finding nothing gives null.
        private fun findRegistry(clazz: Class<*>): ActionRegistry? {
            var current: Class<*>? = clazz
            while (current != null) {
                registries[current]?.let { return it }
                current = current.superclass
            }
            return null
        }

        /** The handler of the editor that the context belongs to. */
        @JvmStatic
        fun findInViewContext(context: Context): StateHandler {
            // Tries the context itself, then each wrapper's base context. For example, a view's
            // theme wrapper around the activity resolves to the activity's handler. A context that
            // is not a wrapper and has no entry ends the walk with a throw.
            var current: Context? = context
            while (current != null) {
                synchronized(handlers) { handlers[current] }?.let { return it }
                current = (current as? ContextWrapper)?.baseContext
            }
            throw StateHandlerException("No StateHandler found in the context $context")
        }

        @JvmStatic
        fun fromContext(context: Context) = findInViewContext(context)

        @JvmStatic
        fun fromActivity(activity: Activity) = findInViewContext(activity)

        @JvmStatic
        fun i(context: Context) = findInViewContext(context)

        /**
         * The class to create for the given class: itself, or for an abstract settings class the
         * product's own one (SaveSettings: PhotoEditorSaveSettings or VideoEditorSaveSettings).
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> getImplementationClass(product: SettingsHolder, clazz: Class<T>): Class<T> {
            // Concrete classes are returned as given. For example, an abstract SaveSettings with
            // VESDK loads VideoEditorSaveSettings from the same package, and every other product
            // gets the PhotoEditor prefix. If that class is missing, Class.forName throws.
            if (!Modifier.isAbstract(clazz.modifiers)) return clazz
            val prefix = if (product == SettingsHolder.VESDK) "VideoEditor" else "PhotoEditor"
            return Class.forName(clazz.getPackage()!!.name + "." + prefix + clazz.simpleName) as Class<T>
        }

        /** The class under which a model is kept: the abstract class of a product's own settings. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> getKeyClass(clazz: Class<T>): Class<T> {
            // The reverse of getImplementationClass: PhotoEditorSaveSettings, whose parent
            // SaveSettings is abstract, is keyed as SaveSettings. Any other class is its own key,
            // including a product-prefixed class with a concrete parent.
            val parent = clazz.superclass ?: return clazz
            val productClass = clazz.simpleName == "PhotoEditor" + parent.simpleName ||
                clazz.simpleName == "VideoEditor" + parent.simpleName
            return if (productClass && Modifier.isAbstract(parent.modifiers)) parent as Class<T> else clazz
        }
    }
}
