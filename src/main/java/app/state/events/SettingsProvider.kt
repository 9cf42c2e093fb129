package app.state.events

import license.SettingsHolder
import ly.img.android.pesdk.backend.model.state.manager.Settings

/**
 * Adds access to Settings and to the SettingsHolder on top of plain state lookup. Both may be
 * null.
 */
interface SettingsProvider : StateProvider {

    /**
     * To get the [SettingsHolder]
     */
    val settingsHolder: SettingsHolder?

    /**
     * Return the requested Settings or null.
     */
    fun <StateClass : Settings<*>> getSettings(stateClass: Class<StateClass>): StateClass?

}
