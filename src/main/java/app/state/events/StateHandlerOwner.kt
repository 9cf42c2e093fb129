/*
 * Requires a settable StateHandler; bindStateHandler simply assigns it through the property.
 */
package app.state.events

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

interface StateHandlerOwner {
    var stateHandler: StateHandler

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }
}
