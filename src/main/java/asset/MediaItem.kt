/*
 * Base class for parcelable media entries identified by a string id, with an optional subtitle and
 * a ready flag that only subclasses can set, through markReady.
 */
package asset

import android.os.Parcel
import android.os.Parcelable

abstract class MediaItem : Parcelable {

  interface ItemProvider {
    fun itemAt(index: Int): MediaItem
    fun size(): Int
  }

  abstract val itemClass: Class<out MediaItem>

  constructor(id: String) {
    this.itemId = id
  }

  protected constructor(parcel: Parcel) {
    // The field order subtitle, id, ready must mirror writeToParcel; subclasses append their own
    // fields after these.
    subtitle = parcel.readString()
    itemId = parcel.readString()!!
    ready = (parcel.readByte() == 1.toByte())
  }

  open fun getFormat(): SemVersion? = null

  val itemId: String
  var ready: Boolean = false
    private set

  protected fun markReady() {
    ready = true
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Items of different runtime classes never compare equal, even when they share the same id.
    if (javaClass != other?.javaClass) return false
    return itemId == (other as MediaItem).itemId
  }

  override fun hashCode(): Int {
    return itemId.hashCode()
  }

  var subtitle: String? = null

  fun getDisplayName(): String = run {
    // For id "brush" with format 1.2.3 this yields "brush-v1_2_3"; with no format it is the id
    // alone.
    getFormat()?.let { version ->
      "$itemId-v${version.major}_${version.minor}_${version.patch}"
    } ?: itemId
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(subtitle)
    dest.writeString(itemId)
    dest.writeByte(if (ready) 1 else 0)
  }
}
