/*
 * Pairs each canvas action with a lowercase string and parses strings back into actions.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class MainCanvasAction(private val value: String) {

  REDO("redo"),
  UNDO("undo"),
  PLAY_PAUSE("playpause"),
  SOUND_ON_OFF("soundonoff"),
  REMOVE_BACKGROUND("removebackground");

  fun toValue() = value

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue (value: String) : MainCanvasAction {
      // A case-insensitive match is tried first, then one with underscores removed, so
      // "PLAY_PAUSE" or "sound_on_off" resolves. Anything else throws IOException.
      val values = values()
      return values.firstOrNull { it.value.equals(value, true) }
        ?: values.firstOrNull { it.value.equals(value.replace("_", ""), true) }
        ?: throw IOException("Cannot deserialize MainCanvasAction")
    }
  }
}
