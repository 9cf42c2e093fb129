/*
 * Lists the canvas actions for composition and clip trimming, each carrying the string key that
 * toValue returns and forValue parses.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class CanvasAction(private val value: String) {
    ADD("add"),
    BRINGTOFRONT("bringtofront"),
    DELETE("delete"),
    FLIP("flip"),
    INVERT("invert"),
    REDO("redo"),
    UNDO("undo"),
    PLAY_PAUSE("playpause"),
    SOUND_ON_OFF("soundonoff"),
    ;

    fun toValue(): String = value

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): CanvasAction {
            // Exact keys match first. Otherwise underscores are removed from the input, so
            // "play_pause" becomes "playpause" and yields PLAY_PAUSE.
            return values().find { it.value == value }
                    ?: CanvasAction.values().firstOrNull { it.value == value.replace("_", "") }
                    ?: throw IOException("Cannot deserialize CanvasAction")
        }
    }
}
