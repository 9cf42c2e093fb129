/*
 * Wraps an audio source as a parcelable media item with an optional title, artist and duration,
 * plus getters that fill in missing values from the source when the shared useMetadata switch is
 * on. Values given at construction or read from a parcel take precedence over looked-up ones. The
 * order writeToParcel writes fields in must match the order the parcel constructor reads them.
 */
package asset

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import extensions.cacheIn
import ly.img.android.pesdk.backend.decoder.AudioSource

class AudioItem : MediaItem {
  override val itemClass get() = AudioItem::class.java

  override fun describeContents(): Int {
    return 0
  }

  constructor(
      id: String,
      audioSource: AudioSource,
      title: String?,
      artist: String?,
      durationInSeconds: Int
  ) : super(id) {
    // Secondary constructor bodies run after property initializers, so these assignments replace
    // the defaults declared below.
    this.audioSource = audioSource
    this.title = title
    this.artist = artist
    this.durationInSeconds = durationInSeconds
  }

  companion object {
    /**
     * These companion switches are shared by every AudioItem, so changing one affects all
     * instances at once.
     */
    @JvmField
    var useMetadata = true
    @JvmField
    var coverEnabled = true

    @JvmField
    val CREATOR: Parcelable.Creator<AudioItem> = object : Parcelable.Creator<AudioItem> {
      override fun createFromParcel(source: Parcel): AudioItem {
        return AudioItem(source)
      }

      override fun newArray(size: Int): Array<AudioItem?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(audioSource, flags)
    dest.writeString(title)
    dest.writeString(artist)
    dest.writeInt(durationInSeconds)
  }

  constructor(parcel: Parcel) : super(parcel) {
    // Reads fields in the same order writeToParcel wrote them; a null source at this position
    // throws.
    audioSource = parcel.readParcelable<AudioSource>(
        AudioSource::class.java.classLoader
    )!!
    title = parcel.readString()
    artist = parcel.readString()
    durationInSeconds = parcel.readInt()
  }

  var title: String? = null
  /**
   * The stored artist value, can be null.
   */
  var artist: String? = null
  /**
   * The stored duration, or -1 if not known.
   */
  private var durationInSeconds: Int = -1
  val audioSource: AudioSource

  // helpers: fall back to the source's metadata and keep the fetched value
  val resolveTitle: String
    get() = title ?: if (useMetadata) {
      cacheIn(audioSource.fetchMetadata().title, this::title) ?: ""
    } else {
      ""
    }

  val resolveArtist: String
    get() = artist ?: if (useMetadata) {
      cacheIn(audioSource.fetchMetadata().artist, this::artist) ?: ""
    } else {
      ""
    }

  val resolveDurationInSeconds: Int
    get() = durationInSeconds.takeIf { it > 0 } ?: if (useMetadata) {
      cacheIn(
          audioSource.fetchFormatInfo()?.durationInSeconds ?: -1,
          this::durationInSeconds
      )
    } else {
      -1
    }

  val cover: Bitmap?
    get() = if (coverEnabled) {
      audioSource.fetchMetadata().cover
    } else null
}
