/*
 * Names the canvas actions of the brush tool and maps each one to and from a lowercase string key.
 * Brush.applyOn reads these actions through its canvasActions array.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class BrushCanvasAction {
    BRINGTOFRONT,
    DELETE,
    REDO,
    UNDO;

    fun toValue(): String {
        return when (this) {
            BRINGTOFRONT -> {
                "bringtofront"
            }

            DELETE -> {
                "delete"
            }

            REDO -> {
                "redo"
            }

            UNDO -> {
                "undo"
            }
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): BrushCanvasAction {
            // Matching is exact, so "bring_to_front" or "Undo" is rejected with an IOException.
            return when (value) {
                "bringtofront" -> return BRINGTOFRONT
                "delete" -> return DELETE
                "redo" -> return REDO
                "undo" -> return UNDO
                else -> throw IOException("Cannot deserialize BrushCanvasAction")
            }
        }
    }
}
