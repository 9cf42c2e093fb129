/*
 * Carries a clip request that can travel in a Parcel: the source, then its start and end, written
 * and read in that order.
 */
package composition

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A clip to add to the composition: its source and the range of it (an end of -1 = to the end).
 */
class VideoPartData @JvmOverloads constructor(
  val source: VideoSource,
  val sourceStart: Long = 0,
  val sourceEnd: Long = -1
) : Parcelable {

  /**
   * A uri alone creates a source and takes all of it, from 0 to -1.
   */
  constructor(uri: Uri) : this(VideoSource.create(uri))

  /**
   * Fields are read in the order writeToParcel writes them, and a null source throws at the !!
   * check.
   */
  constructor(parcel: Parcel) : this(
    parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!,
    parcel.readLong(),
    parcel.readLong()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(source, flags)
    dest.writeLong(sourceStart)
    dest.writeLong(sourceEnd)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<VideoPartData> = object : Parcelable.Creator<VideoPartData> {
      override fun createFromParcel(source: Parcel) = VideoPartData(source)
      override fun newArray(size: Int) = arrayOfNulls<VideoPartData>(size)
    }
  }
}
