/*
 * Reads the audio side of a media source: for a uri it opens a MediaExtractor on the first audio
 * track, and a MediaMetadataRetriever for title, artist and cover. A source built from a
 * MediaFormat has no uri and answers only with that format. createMediaExtractor fills formatInfo
 * as a side effect, and fetchFormatInfo relies on that to load the format lazily. cacheUriIfNeeded
 * swaps a remote uri for a local cache file, so later reads come from disk. Parcelling keeps the
 * uri and, for a silent source, the format values it is read by.
 */
package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import license.AppContext
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TimeUnits
import ly.img.android.pesdk.utils.UriUtils
import utils.MediaFormatUtils

/**
 * The audio of a media file (a uri, or the audio track of a [VideoSource]), or a silent track of a
 * given format. It reads the track's format and the file's metadata.
 */
open class AudioSource : Parcelable {

  /**
   * A var because cacheUriIfNeeded replaces a remote uri with its cached file's uri; null marks a
   * silent source.
   */
  private var uri: Uri?
  private val silentFormat: MediaFormat?
  private var formatInfo: FormatInfo? = null
  /**
   * Filled by the first fetchMetadata and kept from then on, even when that read failed.
   */
  private var metadata: Metadata? = null

  constructor(uri: Uri) {
    this.uri = uri
    silentFormat = null
  }

  /** A silent track with the given audio format. */
  constructor(format: MediaFormat) {
    uri = null
    silentFormat = format
    // Set at once with track index -1, since there is no file to find a track in, so
    // fetchFormatInfo never opens an extractor for a silent source.
    formatInfo = FormatInfo(format, -1)
  }

  protected constructor(parcel: Parcel) {
    uri = parcel.readParcelable(Uri::class.java.classLoader)
    // Reads the fields in the order writeToParcel wrote them: the flag byte, then mime, sample
    // rate, channel count and duration.
    silentFormat = if (parcel.readByte() == 1.toByte()) MediaFormat().apply {
      setString(MediaFormat.KEY_MIME, parcel.readString())
      setInteger(MediaFormat.KEY_SAMPLE_RATE, parcel.readInt())
      setInteger(MediaFormat.KEY_CHANNEL_COUNT, parcel.readInt())
      setLong(MediaFormat.KEY_DURATION, parcel.readLong())
    } else null
    formatInfo = silentFormat?.let { FormatInfo(it, -1) }
  }

  /** A new extractor with the first audio track selected, or null if there is none. */
  fun createMediaExtractor(): MediaExtractor? {
    // A silent source has no file to read, so it gets no extractor.
    val source = uri ?: return null
    val extractor = MediaExtractor()
    try {
      // Asset data sits inside a larger file, so it is opened through its descriptor with a start
      // offset and length. Other uris are opened through the app context.
      val assetFd = if (UriUtils.isAsset(source)) UriUtils.openAssetFileDescriptor(source) else null
      if (assetFd != null) {
        extractor.setDataSource(assetFd.fileDescriptor, assetFd.startOffset, assetFd.length)
      } else {
        extractor.setDataSource(AppContext.getAppContext(), source, null)
      }
      for (track in 0 until extractor.trackCount) {
        val format = extractor.getTrackFormat(track)
        // Only the first track whose mime starts with audio/ is used, and formatInfo records its
        // format and index. For example, a file with video on track 0 and audio on track 1 gives
        // trackIndex 1.
        if (format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
          extractor.selectTrack(track)
          formatInfo = FormatInfo(format, track)
          return extractor
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Reached on any failure or when no track is audio. The extractor is released and formatInfo
    // stays as it was, so a later fetchFormatInfo tries again.
    extractor.release()
    return null
  }

  /** The format of the audio track, or null if the source has none. */
  @Synchronized
  fun fetchFormatInfo(): FormatInfo? {
    // Opens an extractor only to fill formatInfo, then releases it at once.
    if (formatInfo == null) createMediaExtractor()?.release()
    return formatInfo
  }

  /**
   * The cached value is kept even when it is the empty result of a failed read, so a failing
   * source is not read again.
   */
  @Synchronized
  fun fetchMetadata(): Metadata = metadata ?: readMetadata().also { metadata = it }

  private fun readMetadata(): Metadata {
    val source = uri ?: return Metadata(null, null, null)
    val retriever = MediaMetadataRetriever()
    return try {
      val assetFd = if (UriUtils.isAsset(source)) UriUtils.openAssetFileDescriptor(source) else null
      if (assetFd != null) {
        retriever.setDataSource(assetFd.fileDescriptor, assetFd.startOffset, assetFd.length)
      } else {
        retriever.setDataSource(AppContext.getAppContext(), source)
      }
      Metadata(
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
        retriever.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
      )
    } catch (e: Exception) {
      // Any failure in opening or reading gives title, artist and cover as null instead of an
      // exception.
      Metadata(null, null, null)
    } finally {
      retriever.release()
    }
  }

  /** A remote file is downloaded once into the cache folder and read from there. */
  @Synchronized
  fun cacheUriIfNeeded(stateHandler: StateHandler) {
    val source = uri ?: return
    if (UriUtils.isRemote(source)) {
      // The name comes from the hash of the uri string, so every AudioSource of the same remote
      // uri finds the same cached file.
      val file = File(AppContext.getAppContext().cacheDir, "audio_" + source.toString().hashCode())
      if (!file.exists()) {
        // The download goes into a .part file that is renamed only after the copy ends, so an
        // aborted download leaves no file that the exists check would take as complete.
        val partFile = File(file.path + ".part")
        URL(source.toString()).openStream().use { input -> partFile.outputStream().use { input.copyTo(it) } }
        partFile.renameTo(file)
      }
      // From here on the uri is a file uri, so the isRemote check no longer matches on later
      // calls.
      uri = Uri.fromFile(file)
    }
  }

  /**
   * Sources without a uri are equal only to themselves; hashCode matches this by using identity
   * hashes for them.
   */
  override fun equals(other: Any?): Boolean =
    this === other || (other is AudioSource && uri != null && uri == other.uri)

  override fun hashCode(): Int = uri?.hashCode() ?: System.identityHashCode(this)

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(uri, flags)
    // A silent track keeps the values of its format that it is read by.
    val silentInfo = formatInfo.takeIf { silentFormat != null }
    // The flag byte tells the parcel constructor whether format values follow.
    dest.writeByte(if (silentInfo != null) 1 else 0)
    silentInfo?.run {
      dest.writeString(format.getString(MediaFormat.KEY_MIME))
      dest.writeInt(sampleRate)
      dest.writeInt(channelCount)
      dest.writeLong(durationInMicroseconds)
    }
  }

  class FormatInfo(val format: MediaFormat, val trackIndex: Int) {
    /**
     * Missing keys fall back to the defaults passed here: 44100 Hz, 2 channels and 0 µs.
     */
    val sampleRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_SAMPLE_RATE, 44100)
    val channelCount = MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT, 2)
    val durationInMicroseconds = MediaFormatUtils.getLong(format, MediaFormat.KEY_DURATION, 0L)
    val durationInNanoseconds = TimeUnits.convert(durationInMicroseconds, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)
    /**
     * For example, 3_000_000 µs gives 3_000_000_000 ns and 3 s.
     */
    val durationInSeconds = TimeUnits.convert(durationInMicroseconds, TimeUnit.MICROSECONDS, TimeUnit.SECONDS).toInt()
  }

  class Metadata(val title: String?, val artist: String?, val cover: Bitmap?)

  companion object {
    @JvmStatic
    fun create(uri: Uri) = AudioSource(uri)

    /** The audio track of the video. */
    @JvmStatic
    fun create(videoSource: VideoSource) = AudioSource(videoSource.getSourceAsUri())

    /**
     * JvmField exposes CREATOR as a static field, which is where Parcelable lookup expects it.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<AudioSource> = object : Parcelable.Creator<AudioSource> {
      override fun createFromParcel(parcel: Parcel) = AudioSource(parcel)
      override fun newArray(size: Int) = arrayOfNulls<AudioSource>(size)
    }
  }
}
