/*
 * Four mutable defaults on an ImglyState model: a font id string, white, a transparent background
 * and centred Paint alignment.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/** The text tool's last choices, used for the next text: font, colours and alignment. */
class UiStateText : ImglyState() {
    var fontId = "imgly_font_open_sans_bold"
    var color = Color.WHITE
    var backgroundColor = Color.TRANSPARENT
    var align = Paint.Align.CENTER
}
