/*
 * Exposes a StateHandler that may be absent.
 */
package app.state.events

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

interface StateHandlerHolder {
    val stateHandler: StateHandler?
}
