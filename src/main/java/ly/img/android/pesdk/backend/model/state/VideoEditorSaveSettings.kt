package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import size.ImageSize

/**
 * The save settings of the video editor.
 *
 * @see [ImglyState]
 * @see [ImglySettings]
 */
open class VideoEditorSaveSettings : SaveSettings {
  /**
   * Returns the superclass copy unchanged, since this class adds no state of its own outside the
   * setting delegates.
   */
  override fun clone(): Any {
    return super.clone()
  }

  /**
   * The bitrate used to encode the exported video.
   */
  var bitRate: Int by SettingDelegate(
    -1, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * The bits per pixel ratio used for the exported video, or null.
   */
  var bitsPerPixel: Float? by SettingDelegate(
    null, Float::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * The size of the exported video.
   */
  var exportSize: ImageSize by SettingDelegate(
    DEFAULT_EXPORT_SIZE, ImageSize::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * Set the interval of Intra frames in seconds
   */
  var iFrameIntervalInSeconds: Int by SettingDelegate(
    2, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * Set the export file format
   */
  @JvmName("setVideoExportFormat")
  fun setExportFormat(exportFormat: ExportFormat) {
    this.exportFormat = exportFormat
  }

  /**
   * Whether fast trimming is allowed.
   */
  var allowFastTrim: Boolean by SettingDelegate(
    false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * Sets if the orientation matrix metadata should be written to the exported video.
   */
  var allowOrientationMatrixMetadata: Boolean by SettingDelegate(
    false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * The frame rate of the exported video. Defaults to -1.
   */
  var exportFrameRate: Int by SettingDelegate(
    -1, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * CREATOR is a JvmField so the Android Parcelable API finds it as a static field.
   */
  companion object {
    /**
     * Creator needed by the Android Parcelable API.
     *
     * @see Parcelable
     * @see Parcelable.Creator
     */
    @JvmField
    val CREATOR: Parcelable.Creator<VideoEditorSaveSettings> = object : Parcelable.Creator<VideoEditorSaveSettings> {
      // Restores the settings from the parcel through the parcel constructor.
      override fun createFromParcel(source: Parcel): VideoEditorSaveSettings {
        return VideoEditorSaveSettings(source)
      }

      // Returns an array of the requested size with every slot null, as the Parcelable API
      // expects.
      override fun newArray(size: Int): Array<VideoEditorSaveSettings?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * Contains the default ImageSize to export if the user did not pick one.
     */
    @JvmField
    val DEFAULT_EXPORT_SIZE = ImageSize.DEFAULT
  }

/**
   * Creates the settings, restored from the given [parcel] if there is one.
   *
   * @param parcel the parcel to read the settings from, or null
   */
  @JvmOverloads constructor(parcel: Parcel? = null) : super(parcel)
}
