package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * Base for provider states that notify a set of listeners.
 */
open class ProviderState : ImglyState() {

    /**
     * Common interface to observe changes form a [ProviderState]
     *
     * @see ProviderState.addListener
     * @see ProviderState.removeListener
     */
    interface Listener

    /**
     * Listeners are held in a WeakCallSet, so adding one here does not by itself keep it alive.
     */
    private val listeners = ListenerSet()

    /**
     * Adds a new [Listener] for all [Listener] callbacks.
     *
     * @param listener A new [Listener] for all [Listener] callbacks.
     *
     * @see ProviderState.Listener
     * @see ProviderState.removeListener
     */
    fun addListener(listener: Listener) {
        listeners.addCallback(listener)
    }

    /**
     * Removes an existing [Listener] for all [Listener] callbacks.
     *
     * @param listener Removes an existing [Listener] for all [Listener] callbacks.
     *
     * @see ProviderState.addListener
     * @see ProviderState.Listener
     */
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Kept as a named subclass so the weak set has a concrete listener type.
     */
    @Suppress("unused")
    protected class ListenerSet : WeakCallSet<Listener>()

    companion object
}
