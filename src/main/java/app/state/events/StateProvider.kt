/*
 * Parcelable source of state models looked up by Kotlin class, returning null when none is
 * available.
 */
package app.state.events

import android.os.Parcelable
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.state.manager.StateModel

interface StateProvider : Parcelable {

    /**
     * Return the requested state or null.
     */
    fun <StateClass : StateModel<*>> getState(stateClass: KClass<StateClass>): StateClass?
}
