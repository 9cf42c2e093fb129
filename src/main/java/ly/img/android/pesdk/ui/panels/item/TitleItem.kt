package ly.img.android.pesdk.ui.panels.item

import ly.img.android.pesdk.backend.decoder.ImageSource

/** A toggle shown by its icon alone, such as undo and redo: checked while its step is possible. */
open class TitleItem(id: Int, iconRes: Int, selectable: Boolean) : BaseToggleItem(id, 0, ImageSource.create(iconRes), selectable)
