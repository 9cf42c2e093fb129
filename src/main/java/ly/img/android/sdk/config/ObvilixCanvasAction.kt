/*
 * Maps each canvas action to a lowercase string and back, for reading and writing configuration
 * values.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class ObvilixCanvasAction {
    ADD,
    BRINGTOFRONT,
    DELETE,
    INVERT,
    REDO,
    UNDO;

    fun toValue(): kotlin.String = when(this) {
        ADD -> "add"
        BRINGTOFRONT -> "bringtofront"
        DELETE -> "delete"
        INVERT -> "invert"
        REDO -> "redo"
        UNDO -> "undo"
    }

    /**
     * forValue is the exact inverse of toValue and is case-sensitive; any other string, such as
     * "Add", throws IOException.
     */
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: kotlin.String): ObvilixCanvasAction = when (value) {
            "add" -> ADD
            "bringtofront" -> BRINGTOFRONT
            "delete" -> DELETE
            "invert" -> INVERT
            "redo" -> REDO
            "undo" -> UNDO
            else -> throw IOException("Cannot deserialize ObvilixCanvasAction")
        }
    }
}
