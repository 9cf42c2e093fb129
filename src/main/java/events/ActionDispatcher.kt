package events

import ly.img.android.pesdk.backend.model.state.manager.StateModel

/**
 * What a calls table's handler gets: the states, the events that came before its registration,
 * and delayed calls.
 */
interface ActionDispatcher {
    fun hasInitState(event: String): Boolean

    /** Runs the callback on the main thread after the delay (ms); a repeated post restarts it. */
    fun postCallback(initState: Int, rawObject: Any, callback: DispatchCallback)

    fun <StateClass : StateModel<*>> getStateByClass(stateClass: Class<StateClass>): StateClass

    fun <StateClass : StateModel<*>> getState(stateClass: Class<StateClass>) = getStateByClass(stateClass)
    fun <StateClass : StateModel<*>> getStateModel(stateClass: Class<StateClass>) = getStateByClass(stateClass)
    fun <StateClass : StateModel<*>> getModel(stateClass: Class<StateClass>) = getStateByClass(stateClass)

    fun hasChanged(event: String) = hasInitState(event)
    fun isChanged(event: String) = hasInitState(event)
    fun hasEvent(event: String) = hasInitState(event)

    fun callDelayed(delay: Int, target: Any, callback: DispatchCallback) = postCallback(delay, target, callback)
    fun schedule(delay: Int, target: Any, callback: DispatchCallback) = postCallback(delay, target, callback)
    fun runDelayed(delay: Int, target: Any, callback: DispatchCallback) = postCallback(delay, target, callback)

    fun interface DispatchCallback {
        operator fun invoke(dispatcher: ActionDispatcher, target: Any)
    }
}
