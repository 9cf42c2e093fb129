package filter

import android.os.Parcel
import android.os.Parcelable
import asset.MediaItem

open class Filter : MediaItem {
  companion object {

    /**
     * No filter to apply
     */
    @JvmField
    val NONE = Filter("imgly_filter_none")

    @JvmField
    val CREATOR = object : Parcelable.Creator<Filter> {
      // Parcelable contract: reads the same fields, in the same order, that writeToParcel writes.
      override fun createFromParcel(source: Parcel) = Filter(source)
      override fun newArray(size: Int) = arrayOfNulls<Filter>(size)
    }
  }

  /**
   * The base scale value of this image filter
   */
  open val baseScale = 1f

  /**
   * The scale value of this image filter
   */
  open val scale = 0f

  /**
   * Is this filter visible or not
   */
  private var visible = true

  /**
   * Never read or written in the shown code, and not included in parcelling.
   */
  private val items = mutableListOf<Any>()

  /**
   * Create the Filter
   */
  protected constructor(id: String) : super(id)

  override val itemClass
    get() = Filter::class.java

  override fun describeContents() = 0

  /**
   * True if this filter implements [Marker]
   */
  val isMarked: Boolean
    get() = this is Marker

  /**
   * Filter adds no fields of its own to the parcel, so subclasses append their fields right after
   * the MediaItem data.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    super.writeToParcel(parcel, flags)
  }

  protected constructor(parcel: Parcel) : super(parcel)

  /**
   * Marks a filter
   * @see Filter.isMarked
   */
  interface Marker
}
