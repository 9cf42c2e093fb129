/*
 * Connects one target object to the state event system. An ActionRegistry supplies tables of
 * handler calls keyed by event name, split into synchronous, main-thread and worker-thread groups.
 * The bridge invokes the matching entry with itself, the target and a revert flag, and
 * EventScheduler drives each run method from its group's thread. Once clearInstance drops the
 * target, handlers and timed callbacks are skipped.
 */
package app.state.events

import delegates.referenceDelegate
import events.ActionDispatcher
import events.ActionRegistry
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateModel
import ly.img.android.pesdk.utils.TimeOutObject

@PublishedApi
internal class EventBridge(
    obj: Any,
    accessorInterface: ActionRegistry,
    private val initStates: HashSet<String>,
    private val stateHandler: StateHandler
) : ActionDispatcher, TimeOutObject.Callback<ActionDispatcher.DispatchCallback> {

    /**
     * Read fresh on every use, since clearInstance can set it to null at any point after
     * construction.
     */
    private var instance: Any? by referenceDelegate(obj)

    private val synchronyCalls = accessorInterface.synchronyCalls

    private val mainThreadCalls = accessorInterface.mainThreadCalls

    private val workerThreadCalls = accessorInterface.workerThreadCalls

    /**
     * One TimeOutObject per distinct callback, created on first post and kept for the bridge's
     * lifetime; nothing here removes entries.
     */
    private val pendingCallbacks = HashMap<ActionDispatcher.DispatchCallback, TimeOutObject<ActionDispatcher.DispatchCallback>>()

    init {
        val instance = instance
        if (instance != null) {
            // Runs the registry's init call once at construction, always with the revert flag
            // false.
            accessorInterface.initCall.invoke(this, instance, false)
        }
    }

    override fun hasInitState(event: String) = initStates.contains(event)

    override fun postCallback(initState: Int, rawObject: Any, callback: ActionDispatcher.DispatchCallback) {
        // Repeated posts of the same callback reuse its TimeOutObject, which later calls back into
        // invokeCallback because this bridge is registered as its callback.
        pendingCallbacks.getOrPut(callback) { TimeOutObject<ActionDispatcher.DispatchCallback>().setCallback(this) }
            .post(initState, callback)
    }

    override fun <StateClass : StateModel<*>> getStateByClass(stateClass: Class<StateClass>): StateClass {
        return stateHandler[stateClass]
    }

    /**
     * Call on the main thread
     */
    fun runMainThreadEvent(event: String, isRevert: Boolean): Boolean {
        val call = mainThreadCalls[event]
        // The result is false only when a handler exists but the target is gone; an event with no
        // handler in this group still returns true.
        if (call != null) {
            (instance ?: return false).let { instance ->
                call(
                    this@EventBridge,
                    instance,
                    isRevert
                )
            }
        }
        return true
    }

    /**
     * Call synchronously on the dispatching thread
     */
    fun runSynchronyEvent(event: String, isRevert: Boolean): Boolean {
        val call = synchronyCalls[event]
        if (call != null) {
            (instance ?: return false).let { instance ->
                call(
                    this@EventBridge,
                    instance,
                    isRevert
                )
            }
        }
        return true
    }

    /**
     * Call on a worker thread
     */
    fun runWorkerThreadEvent(event: String, isRevert: Boolean): Boolean {
        val call = workerThreadCalls[event]
        if (call != null) {
            (instance ?: return false).let { instance ->
                call(
                    this@EventBridge,
                    instance,
                    isRevert
                )
            }
        }
        return true
    }

    override fun invokeCallback(rawCallback: ActionDispatcher.DispatchCallback) {
        rawCallback.invoke(this, instance ?: return)
    }

    fun clearInstance() {
        instance = null
    }


}
