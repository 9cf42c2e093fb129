/*
 * Registered settings lists are held weakly in a set. An otherwise unreachable list drops out, and
 * registering an equal list twice keeps one entry.
 */
package ly.img.android.pesdk.backend.model.state.manager

import java.util.Collections
import java.util.WeakHashMap

/**
 * Keeps the settings lists that are alive (weakly), so they can be looked up and released.
 */
object ImglyEventDispatcher {
    private val lists = Collections.newSetFromMap(WeakHashMap<SettingsList, Boolean>())

    @JvmStatic
    fun register(settingsList: SettingsList) {
        lists.add(settingsList)
    }
}
