/*
 * Holds the camera options: whether the editor opens after a capture, a four-part background
 * colour, the output folder, name, URI and type, and the class of an optional GPS location
 * provider. The provider is built by reflection from that class on first access and then cached in
 * a plain field, and cameraSource is also a plain field rather than a setting value. hasChanges
 * reports false, so none of these options counts as an edit.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.acs.CameraSource
import ly.img.android.acs.GpsLocationProvider
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import constant.OutputType

open class CameraSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  open val doOpenEditorAfterCapture: Boolean by ImglySettings.SettingValue(
      true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
      arrayOf<String>(), null, null, null, null, null
  )

  /**
   * Four float components, defaulting to 0, 0, 0, 1.
   */
  val backgroundColor: FloatArray by ImglySettings.SettingValue(
      floatArrayOf(0f, 0f, 0f, 1f), FloatArray::class.java, RevertStrategy.PRIMITIVE, true,
      arrayOf<String>(), null, null, null, null, null
  )

  val gpsLocationProvider: GpsLocationProvider?
    get() {
      // A cached provider is returned directly; otherwise a new one is built from the configured
      // class.
      var provider = gpsLocationProviderInstance
      if (provider == null) {
        val providerClass = gpsLocationProviderClass
        provider = if (providerClass != null) {
          try {
            // Needs a public no-argument constructor; if instantiation fails, the stack trace is
            // printed and null is returned.
            providerClass.newInstance()
          } catch (e: InstantiationException) {
            e.printStackTrace()
            null
          } catch (e: IllegalAccessException) {
            e.printStackTrace()
            null
          }
        } else null
        // A null result is stored too, so with no class or a failed instantiation every later
        // access tries again.
        gpsLocationProviderInstance = provider
      }
      return provider
    }
  /**
   * The class of a [GpsLocationProvider] subclass. It is instantiated on the first access of
   * [gpsLocationProvider], and the instance is kept in [gpsLocationProviderInstance] so that only
   * one instance is created.
   */
  private val gpsLocationProviderClass: Class<out GpsLocationProvider>? by ImglySettings.SettingValue(
      null, Class::class.java, RevertStrategy.PRIMITIVE, true,
      arrayOf<String>(), null, null, null, null, null
  )
  /**
   * Holds the single provider built from gpsLocationProviderClass; it is a plain field rather than
   * a setting value.
   */
  private var gpsLocationProviderInstance:
      GpsLocationProvider? = null

  /** An outside camera that the app hands in, null for the device's own; a plain field, not a setting. */
  var cameraSource: CameraSource? = null

  val outputFolder: String? by ImglySettings.SettingValue(
      null, String::class.java, RevertStrategy.PRIMITIVE, true,
      arrayOf<String>(), null, null, null, null, null
  )

  val outputName: String? by ImglySettings.SettingValue(
      null, String::class.java, RevertStrategy.PRIMITIVE, true,
      arrayOf<String>(), null, null, null, null, null
  )

  val outputUri: Uri? by ImglySettings.SettingValue(
      null, Uri::class.java, RevertStrategy.PRIMITIVE, true,
      arrayOf<String>(), null, null, null, null, null
  )

  /**
   * Defaults to TEMP when no output type is set.
   */
  val outputType: OutputType? by ImglySettings.SettingValue(
      OutputType.TEMP, OutputType::class.java, RevertStrategy.PRIMITIVE, true,
      arrayOf<String>(), null, null, null, null, null
  )

  override fun hasChanges(): Boolean {
    return false
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CameraSettings> = object : Parcelable.Creator<CameraSettings> {
      override fun createFromParcel(source: Parcel): CameraSettings {
        return CameraSettings(source)
      }

      override fun newArray(size: Int): Array<CameraSettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
