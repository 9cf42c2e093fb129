package filter

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ThreadUtils

open class ColorLut : Filter, Filter.Marker {
  companion object {
    @Suppress("unused")
    @JvmField
    val CREATOR = object : Parcelable.Creator<ColorLut> {
      override fun createFromParcel(source: Parcel) = ColorLut(source)
      override fun newArray(size: Int) = arrayOfNulls<ColorLut>(size)
    }
  }

  /**
   * Reports Filter, so a LUT is grouped with the other filters.
   */
  override val itemClass
    get() = Filter::class.java

  private val baseScale3 = 1f
  private var scale3 = 0f

  val verticalTiles: Int
  val horizontalTiles: Int

  override val baseScale
    get() = baseScale3

  override val scale
    get() = scale3

  /**
   * While -1, this is read from the lut image size, unless ThreadUtils.thisIsUiThread() is true.
   */
  var textureSize = -1
    private set
    get() = if (field == -1) {
      if (ThreadUtils.thisIsUiThread()) field
      else {
        field = lutImageSource.size.width
        field
      }
    } else field

  private val lutImageSource: ImageSource

  /**
   * Throws if the image source yields no bitmap. Size mismatches are only logged, never rejected.
   */
  val bitmap: Bitmap
    get() {
      val bitmap = lutImageSource.bitmap!!

      if (textureSize == -1) {
        textureSize = bitmap.width
      }

      // Each tile needs at least 4 pixels per side, and at most 256 tiles are expected. For
      // example, a 512 texture allows up to 128 tiles per side.
      if (verticalTiles * horizontalTiles > 256
          || verticalTiles > textureSize / 4
          || horizontalTiles > textureSize / 4) {
        Log.i("Lut", "Warning: ColorLut configuration seems to be wrong")
      }

      // The LUT image must be square and exactly textureSize on each side.
      if (textureSize != bitmap.width || textureSize != bitmap.height) {
        Log.e("Lut", "Error: ColorLut bitmap image size do not match \"textureSize\" configuration. " +
            "The result will be wrong or in bad quality!")
      }
      return bitmap
    }

  /**
   * Create a new ColorLut
   * @param id a identifier for your Filter, one per Filter.
   * @param lutImageSource the ImageSource of the color lut image.
   * @param vTiles How are the tiles aligned vertical?
   * @param hTiles How are the tiles aligned horizontal?
   * @param textureSize Can be one of [64, 128, 256, 512, 1024, 2048, 4096] this is the size of the image.
   */
  constructor(
      id: String?,
      lutImageSource: ImageSource,
      vTiles: Int,
      hTiles: Int,
      textureSize: Int) : super(id!!) {
    this.lutImageSource = lutImageSource

    this.verticalTiles = vTiles
    this.horizontalTiles = hTiles
    this.textureSize = textureSize
    // power of two check
    if ((textureSize - 1) and textureSize != 0) {
      throw RuntimeException("TextureSize must be pow of 2!: 64, 128, 256, 512, 1024, 2048, 4096")
    }
    if (vTiles * hTiles > 256
        || vTiles > textureSize / 4
        || hTiles > textureSize / 4) {
      Log.i("Lut", "Warning: ColorLut configuration seems to be wrong")
    }
  }

  /**
   * Create a new ColorLut
   * @param id a identifier for your Filter, one per Filter.
   * @param lutImageSource the ImageSource of the color lut image.
   * @param vTiles How are the tiles aligned vertical?
   * @param hTiles How are the tiles aligned horizontal?
   */
  constructor(
      id: String?,
      lutImageSource: ImageSource,
      vTiles: Int,
      hTiles: Int) : super(id!!) {
    // textureSize stays -1 here, so the first read of textureSize takes it from the image.
    this.lutImageSource = lutImageSource

    this.verticalTiles = vTiles
    this.horizontalTiles = hTiles
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    // textureSize is left out of equality and hashing, so LUTs that differ only in textureSize
    // compare equal.
    val colorLut = other as ColorLut

    if (verticalTiles != colorLut.verticalTiles) return false
    if (horizontalTiles != colorLut.horizontalTiles) return false
    if (lutImageSource != colorLut.lutImageSource) return false

    return true
  }

  override fun hashCode(): Int {
    var result = verticalTiles
    result = 31 * result + horizontalTiles
    result = 31 * result + lutImageSource.hashCode()
    return result
  }

  /**
   * ...........................PARCELABLE......................................
   */

  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    super.writeToParcel(parcel, flags)
    parcel.writeInt(this.verticalTiles)
    parcel.writeInt(this.horizontalTiles)
    // Writes the current textureSize. If the getter resolved it, the value is written; it may
    // still be -1.
    parcel.writeInt(this.textureSize)
    parcel.writeParcelable(lutImageSource, flags)
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    this.verticalTiles = parcel.readInt()
    this.horizontalTiles = parcel.readInt()
    this.textureSize = parcel.readInt()
    // Read order must mirror writeToParcel. The image source is required and throws if it is
    // absent.
    this.lutImageSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
  }
}
