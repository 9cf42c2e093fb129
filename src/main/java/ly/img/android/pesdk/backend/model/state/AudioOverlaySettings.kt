/*
 * Holds the selected audio overlay, its start offset in nanoseconds and an audio level kept within
 * -1 to 1. The level lives in a private setting that is written only through setAudioLevel, which
 * clamps every value before storing it. The duration is not stored: it is read from the overlay's
 * audio source on every access and falls back to 0 when there is no overlay, source or format
 * info.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import asset.AudioItem
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils2

/**
 *  This class is holding the settings of the audio overlay.
 */
open class AudioOverlaySettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
  var audioOverlay: AudioItem? by ImglySettings.SettingValue(
      null, AudioItem::class.java, RevertStrategy.NONE, true,
      arrayOf("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"), null, null, null, null, null
  )
  var startInNanoseconds: Long by ImglySettings.SettingValue(
      0L, Long::class.javaObjectType, RevertStrategy.NONE, true,
      arrayOf("AudioOverlaySettings.START_TIME"), null, null, null, null, null
  )

  private var audioLevelValue: Float by ImglySettings.SettingValue(
      0f, Float::class.javaObjectType, RevertStrategy.NONE, true,
      arrayOf("AudioOverlaySettings.AUDIO_LEVEL"), null, null, null, null, null
  )

  val audioLevel: Float
    get() = audioLevelValue

  /**
   * Values outside the range are pinned to its ends: 1.5 is stored as 1 and -3 as -1.
   */
  fun setAudioLevel(value: Float) {
    audioLevelValue = MathUtils2.clamp(value, -1f, 1f)
  }

  /**
   * Fetches the format info again on each read, with no caching.
   */
  val audioDurationInNanoseconds: Long
    get() = audioOverlay?.audioSource?.fetchFormatInfo()?.durationInNanoseconds ?: 0L

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AudioOverlaySettings> = object : Parcelable.Creator<AudioOverlaySettings> {
      override fun createFromParcel(source: Parcel): AudioOverlaySettings {
        return AudioOverlaySettings(source)
      }

      override fun newArray(size: Int): Array<AudioOverlaySettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
