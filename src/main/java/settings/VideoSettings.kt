package settings

import license.SettingsHolder
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/** The settings list of the video editor. */
open class VideoSettings : SettingsList(SettingsHolder.VESDK)
