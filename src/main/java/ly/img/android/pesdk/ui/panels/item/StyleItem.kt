/*
 * A FontItem that adds styleKey, the same value as id, and findFont, which looks that id up in a
 * font registry and yields null when it is absent.
 */
package ly.img.android.pesdk.ui.panels.item

import asset.FontAsset
import registry.AssetRegistry

/** A font of the text tool's font and style lists; its style key is its font's id. */
open class StyleItem(id: String?, name: String?) : FontItem(id, name) {
    val styleKey: String?
        get() = id

    fun findFont(registry: AssetRegistry<FontAsset>): FontAsset? = getAsset(registry)
}
