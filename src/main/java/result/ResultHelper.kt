/*
 * Acts only when a broadcast name is given: it reads the loaded source from the state handler and
 * saves the result through the activity with that source.
 */
package result

import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.EditorActivity

/** Readies the editor's result before a save. */
object ResultHelper {
    /**
     * A result that goes out as a broadcast (to [broadcastName], guarded by [broadcastPermission])
     * carries the settings only, as no export follows: it is sent from here, with the source.
     */
    @JvmStatic
    fun prepare(activity: EditorActivity, stateHandler: StateHandler, broadcastName: String?, broadcastPermission: String?) {
        // With no broadcast name, nothing is done.
        if (broadcastName != null) {
            val source = stateHandler.getStateModel(LoadSettings::class.java).source
            // The loaded source goes into both the first and the second argument.
            activity.saveResult(source, source, false)
        }
    }
}
