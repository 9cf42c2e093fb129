package settings

import license.SettingsHolder
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/** The settings list of the photo editor. */
open class PhotoSettings : SettingsList(SettingsHolder.PESDK)
