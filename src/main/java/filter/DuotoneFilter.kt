package filter

import android.os.Parcel
import android.os.Parcelable

/**
 * Carries the Marker interface, so isMarked is true for every DuotoneFilter.
 */
open class DuotoneFilter : Filter, Filter.Marker {
  companion object {
    private const val baseScale2 = 0.5f

    private const val scale2 = 0.5f

    @Suppress("unused")
    @JvmField
    val CREATOR = object : Parcelable.Creator<DuotoneFilter> {
      override fun createFromParcel(source: Parcel) = DuotoneFilter(source)
      override fun newArray(size: Int) = arrayOfNulls<DuotoneFilter>(size)
    }
  }

  /**
   * Reports Filter rather than DuotoneFilter, so code grouping items by itemClass treats duotones
   * as plain filters.
   */
  override val itemClass
    get() = Filter::class.java

  /**
   * Color to display the light spots from your image.
   */
  val lightColor: Int

  /**
   * Color to display the dark spots from your image.
   */
  val darkColor: Int

  override val baseScale: Float
    get() = baseScale2

  override val scale: Float
    get() = scale2

  /**
   * Create an DuotoneFilter with custom two colors. If you want, for example, the image is displayed
   * in shades of red on white background, you should set lightColor to white and darkColor to red.
   * @param id a identifier for your Filter, one per Filter.
   * @param lightColor color to display the light spots at your image.
   * @param darkColor color to display the dark spots at your image.
   * @see lightColor
   * @see darkColor
   */
  constructor(id: String, lightColor: Int, darkColor: Int) : super(id) {
    this.lightColor = lightColor
    this.darkColor = darkColor
  }

  /**
   * Two instances are equal when the parent data and both colors match.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    if (!super.equals(other)) return false
    other as DuotoneFilter
    return lightColor == other.lightColor && darkColor == other.darkColor
  }

  /**
   * Still mixes both colors into the parent hash. The hash stays consistent with equals because
   * unequal objects may share a hash.
   */
  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + lightColor
    result = 31 * result + darkColor
    return result
  }

  /**
   * ...........................PARCELABLE......................................
   */

  override fun describeContents() = 0

  /**
   * Field order here must match the parcel constructor below: parent data, then lightColor, then
   * darkColor.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    super.writeToParcel(parcel, flags)
    parcel.writeInt(this.lightColor)
    parcel.writeInt(this.darkColor)
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    this.lightColor = parcel.readInt()
    this.darkColor = parcel.readInt()
  }
}
