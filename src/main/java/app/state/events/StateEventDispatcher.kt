/*
 * Delivers named state events to listeners: those stored under the null key get every event,
 * before the listeners registered for that exact name.
 */
package app.state.events

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

@PublishedApi
internal class StateEventDispatcher {
    private val lock = ReentrantReadWriteLock()
    private val listenersByEvent = LinkedHashMap<String?, MutableList<StateHandler.EventListener>>()
    private val eventsByListener = LinkedHashMap<StateHandler.EventListener, Array<String>>()

    /**
     * Holds the read lock for the whole delivery, so several dispatches can run at once.
     */
    fun dispatchEvent(event: String, isRevert: Boolean) = lock.readLock().withLock {
        listenersByEvent[null]?.forEach {
            it.onEvent(event, isRevert)
        }
        listenersByEvent[event]?.forEach {
            it.onEvent(event, isRevert)
        }
    }
}
