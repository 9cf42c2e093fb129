/*
 * A media item that carries a blend mode and writes it to a parcel as the mode's ordinal, after
 * the base fields.
 */
package asset

import android.os.Parcel
import android.os.Parcelable
import blend.BlendMode

open class ModeItem : MediaItem {
  private val mode: BlendMode

  constructor(id: String, mode: BlendMode) : super(id) {
    this.mode = mode
  }

  override val itemClass: Class<out MediaItem>
    get() = ModeItem::class.java

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Equality and hash use only the mode, so two items with different ids but the same mode are
   * equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    return mode == (other as ModeItem).mode
  }

  override fun hashCode(): Int {
    return mode.hashCode()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // The ordinal ties the parcel to BlendMode's declaration order, so reordering the enum changes
    // what is read back.
    dest.writeInt(mode.ordinal)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ModeItem> = object : Parcelable.Creator<ModeItem> {
      override fun createFromParcel(source: Parcel): ModeItem {
        return ModeItem(source)
      }

      override fun newArray(size: Int): Array<ModeItem?> {
        return arrayOfNulls(size)
      }
    }
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    val readInt = parcel.readInt()
    // A stored -1 maps to NORMAL; any other value is used directly as an index into values().
    mode = if (readInt == -1) {
      BlendMode.NORMAL
    } else {
      BlendMode.values()[readInt]
    }
  }
}
