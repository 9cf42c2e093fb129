/*
 * Holds mutable drawing settings for one block. opacity and shadowOpacity both start as
 * Color.WHITE, a full-alpha int.
 */
package attributes

import android.graphics.Color
import android.graphics.Paint
import asset.FontAsset

/**
 * How a block draws its text: font, colour and alignment, and the colours the renderer hands in
 * for the block and its shadow.
 */
class TextAttributes(
    var font: FontAsset,
    var color: Int = Color.WHITE,
    var alignment: Paint.Align = Paint.Align.CENTER
) {
    var opacity: Int = Color.WHITE
    var shadowOpacity: Int = Color.WHITE

    companion object {
        /** A fresh instance on every read, as blocks change their attributes while drawing. */
        @JvmStatic
        val DEFAULT: TextAttributes
            get() = TextAttributes(FontAsset("imgly_font_open_sans_bold", "fonts/imgly_font_open_sans_bold.ttf"))
    }
}
