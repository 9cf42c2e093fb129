/*
 * Names the sticker canvas actions and converts each to and from a lowercase string.
 */
package ly.img.android.sdk.config

import java.io.IOException

public enum class StickerCanvasAction {
    ADD, BRINGTOFRONT, DELETE, FLIP, REDO, UNDO;

    public fun toValue(): String = when (this) {
        ADD -> "add"
        // The string has no separator: "bringtofront".
        BRINGTOFRONT -> "bringtofront"
        DELETE -> "delete"
        FLIP -> "flip"
        REDO -> "redo"
        UNDO -> "undo"
    }

    public companion object {
        /**
         * Unknown strings throw IOException, so a new constant needs a branch here as well,
         * because the else hides omissions.
         */
        @JvmStatic
        @Throws(IOException::class)
        public fun forValue(`value`: String): StickerCanvasAction = when (value) {
            "add" -> ADD
            "bringtofront" -> BRINGTOFRONT
            "delete" -> DELETE
            "flip" -> FLIP
            "redo" -> REDO
            "undo" -> UNDO
            else -> throw IOException("Cannot deserialize StickerCanvasAction")
        }
    }
}
