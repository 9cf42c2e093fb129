package ly.img.android.pesdk.ui.panels.item

import blend.BlendMode

/** A blend mode of the overlay tool's list, by its name. */
open class g_2(name: Int, val blendMode: BlendMode) : ItemBase(name)
