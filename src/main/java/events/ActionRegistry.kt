package events

/**
 * The calls table of one class: which handler runs for which event, on which thread, and the call
 * that runs when an object of the class is registered.
 */
interface ActionRegistry {
    val initCall: EventHandler
    val mainThreadCalls: Map<String, EventHandler>
    val synchronyCalls: Map<String, EventHandler>
    val workerThreadCalls: Map<String, EventHandler>

    fun interface EventHandler {
        operator fun invoke(dispatcher: ActionDispatcher, impl: Any, isRevert: Boolean)
    }
}
