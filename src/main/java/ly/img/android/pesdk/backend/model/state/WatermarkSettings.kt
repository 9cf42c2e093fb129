package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils2

/**
 * You can use this settings to configure the watermark.
 *
 * @see [ImglySettings]
 * @see [ImageSource]
 */
open class WatermarkSettings : ImglySettings {

  /**
   * This enumeration defines the available alignments of the watermark.
   * @see [WatermarkSettings]
   */
  enum class Alignment {
    CENTER,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
  }

  /**
   * The image source of the watermark overlay.
   */
  var image: ImageSource? by SettingDelegate(
    null, ImageSource::class.java, RevertStrategy.PRIMITIVE,
    true, arrayOf("WatermarkSettings.IMAGE"), null, null, null, null, null)

  /**
   * Kept private so that writes go through size, which clamps the value.
   */
  private var sizeValue: Float by SettingDelegate(
    0.2f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE,
    true, arrayOf("WatermarkSettings.SIZE"), null, null, null, null, null)

  /**
   * Kept private so that writes go through inset, which clamps the value.
   */
  private var insetValue: Float by SettingDelegate(
    0.05f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE,
    true, arrayOf("WatermarkSettings.INSET"), null, null, null, null, null)

  /**
   * The alignment of the watermark overlay.
   *
   * Default: [Alignment.TOP_RIGHT]
   */
  var alignment: Alignment by SettingDelegate(
    Alignment.TOP_RIGHT, Alignment::class.java, RevertStrategy.PRIMITIVE,
    true, arrayOf("WatermarkSettings.ALIGNMENT"), null, null, null, null, null)

  /**
   * The size of the watermark overlay. Values are clamped between `0.0` and `1.0`.
   *
   * Default: 0.2
   */
  var size: Float
    get() = sizeValue
    set(value) {
      // Example: 1.5 is stored as 1.0 and -0.1 as 0.0.
      sizeValue = MathUtils2.clamp(value, 0f, 1f)
    }

  /**
   * The inset of the watermark overlay. Values are clamped between `0.0` and `0.5`.
   *
   * Default: 0.05
   */
  var inset: Float
    get() = insetValue
    set(value) {
      // Example: 0.7 is stored as 0.5, so the inset never exceeds half the image.
      insetValue = MathUtils2.clamp(value, 0f, 0.5f)
    }

  /**
   * Creates the settings, restored from the given [parcel] if there is one.
   *
   * @param parcel the parcel to read the settings from, or null
   */
  @JvmOverloads constructor(parcel: Parcel? = null) : super(parcel)

  /**
   * Overrides [ImglySettings.clone].
   *
   * @throws CloneNotSupportedException
   */
  override fun clone(): Any {
    // Returns the superclass copy unchanged and may throw CloneNotSupportedException.
    return super.clone()
  }

  companion object {
    /**
     * Creator needed by the Android Parcelable API.
     *
     * @see Parcelable
     * @see Parcelable.Creator
     */
    @JvmField
    val CREATOR: Parcelable.Creator<WatermarkSettings> = object : Parcelable.Creator<WatermarkSettings> {
      // Restores the settings from the parcel through the parcel constructor.
      override fun createFromParcel(source: Parcel): WatermarkSettings {
        return WatermarkSettings(source)
      }

      // Returns an array of the requested size with every slot null.
      override fun newArray(size: Int): Array<WatermarkSettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
