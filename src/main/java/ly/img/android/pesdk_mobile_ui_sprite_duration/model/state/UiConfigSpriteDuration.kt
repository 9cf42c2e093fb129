/*
 * Holds the configurable quick option list for the sprite duration panel as parcelable settings.
 * SpriteDurationToolPanel reads quickOptionListTrimView when it attaches and handles clicks on its
 * items by the option ids set here.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem as TitleItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel
import resources.ButtonIcons
import ou.ButtonStrings

open class UiConfigSpriteDuration(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * Gets quickOptionList from [UiConfigSpriteDuration].
   * This is the quickOptionList from [SpriteDurationToolPanel] it self.
   */
  val quickOptionListTrimView: DataSourceArrayList<OptionItem> by settingBuilder(
    DataSourceArrayList<OptionItem>().also {
      // Three groups are built: an empty one, one with the play/pause toggle and one with undo and
      // redo. Their ids must match the constants SpriteDurationToolPanel switches on in its click
      // listener, or clicks do nothing.
      SpaceItem.buildGroupedList(
        list = it, groups = listOf(
          listOf(), listOf(
            BaseToggleItem(
              SpriteDurationToolPanel.OPTION_PLAY_PAUSE,
              ButtonStrings.PLAY_PAUSE,
              ImageSource.create(ButtonIcons.PLAY_PAUSE)
            )
          ),
          listOf(
            TitleItem(SpriteDurationToolPanel.OPTION_UNDO, ButtonIcons.UNDO, false),
            TitleItem(SpriteDurationToolPanel.OPTION_REDO, ButtonIcons.REDO, false)
          )
        )
      )
    },
    RevertStrategy.PRIMITIVE,
    true
  )

  /**
   * Always false, so this config never reports itself as changed, even if the list is edited.
   */
  override fun hasChanges() = false

  /**
   * Widens clone to public and leaves the copying to the superclass.
   */
  public override fun clone(): Any = super.clone()
  companion object {
    // JvmField exposes CREATOR as a static field, which is where Android's Parcelable lookup
    // expects it. Restoring goes through the Parcel constructor.
    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigSpriteDuration> {
      override fun createFromParcel(source: Parcel) = UiConfigSpriteDuration(source)
      override fun newArray(size: Int) = arrayOfNulls<UiConfigSpriteDuration>(size)
    }
  }
}
