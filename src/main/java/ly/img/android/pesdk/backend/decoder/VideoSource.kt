/*
 * Wraps one video input (a raw resource, an asset or general URI with optional headers, a
 * synthetic composition format, or no source at all) and derives track format and metadata from it
 * on demand. Companion factories choose a private constructor, which fixes the sourceType that
 * every later branch switches on. createMediaExtractor and createMetadataRetriever open the
 * underlying data for that type; the extractor path selects the first video track, caches its
 * FormatInfo and records the hasVideoTrack and validContainer flags that hasVideo and
 * isValidMediaFile reuse. Type, resource id, URI, headers and both lazy values are written to a
 * Parcel and read back by the parcel constructor in the same order, while equality and hashing
 * look only at resourceId and uri.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import math.AngleUtils
import size.ImageSize
import java.io.File
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import license.AppContext
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.utils.ImageUtils
import ly.img.android.pesdk.utils.LazyFactory
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.TimeUnits
import ly.img.android.pesdk.utils.UriUtils
import ly.img.android.pesdk.utils.MathUtils
import utils.MediaFormatUtils
import parcels.ParcelUtils

/**
 * This helper class is to encapsulate all possible input sources, to play and render videos in different ways,
 * as well as to persist and restore it.
 *
 * The class contains also useful methods to parse metadata from the video source without any media player implementation.
 */
open class VideoSource : Parcelable {

    /**
     * Set by every constructor; picks the branch taken when opening, describing or converting the
     * source.
     */
    lateinit var sourceType: SOURCE_TYPE
    /**
     * Zero means no resource; the resource constructor maps 0 to SOURCE_TYPE.NONE.
     */
    internal var resourceId: Int = 0

    /**
     * Replaced by its normalized form on each createMediaExtractor or createMetadataRetriever
     * call.
     */
    internal var uri: Uri? = null
    /**
     * Insertion order is kept, so headers go into the parcel in the order they were added. They
     * reach MediaExtractor for URI sources and the retriever only for remote URIs.
     */
    private val headers: MutableMap<String, String> = LinkedHashMap()
    /**
     * Null means not yet known. Once false, createMediaExtractor returns null at once without
     * reopening the source.
     */
    private var hasVideoTrack: Boolean? = null
    /**
     * Null until an extractor or retriever attempt; true when the data source was set without an
     * exception, even if no video track was found.
     */
    private var validContainer: Boolean? = null

    /**
     * Computed on first get by opening an extractor and reading the header, with the extractor
     * released in finally; yields null when no video track can be opened. The composition
     * constructor presets it instead.
     */
    private val videoFormatInfo: LazyValue<FormatInfo?> = LazyFactory.create {
        this.createMediaExtractor()?.let { extractor ->
            try {
                readFormatInfoFromHeader(extractor)
            } finally {
                extractor.release()
            }
        }
    }

    /**
     * For NONE a placeholder with bitrate -1 is returned; otherwise createMetadataRetriever is
     * used, and any exception it rethrows escapes from get.
     */
    private val metadata: LazyValue<Metadata> = LazyFactory.create {
        if (sourceType == SOURCE_TYPE.NONE) {
            Metadata(null, -1, "[NO-SOURCE]")
        } else {
            fun readMetadata(metaDataRetriever: MediaMetadataRetriever): Metadata {
                val artist = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                // A missing or non-numeric bitrate falls back to -1 through the catch and the
                // elvis operator.
                val bitrate = try { metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toInt() } catch (e: Exception) { null } ?: -1
                // Title falls back from the container's title tag to the URI path and then to the
                // resource name.
                val title = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                    ?: uri?.path
                    ?: ImageUtils.getResourceName(resourceId)
                return Metadata(artist, bitrate, title)
            }

            val retriever = createMetadataRetriever()
            // MediaMetadataRetriever can only be closed via AutoCloseable from API 29 on
            if (Build.VERSION.SDK_INT >= 29) {
                retriever.use { readMetadata(it) }
            } else {
                readMetadata(retriever)
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: ordinal, resourceId, URI,
     * header count with key/value pairs, then format info and metadata, so a change to one must be
     * mirrored in the other. The type is restored by ordinal, which ties the parcel layout to the
     * enum order.
     */
    protected constructor(parcel: Parcel) {
        sourceType = SOURCE_TYPE.values()[parcel.readInt()]
        resourceId = parcel.readInt()
        uri = UriUtils.fromParcelable(parcel.readParcelable<Uri>(Uri::class.java.classLoader!!))

        val headersLength = parcel.readInt()
        // A count of zero reads no pairs.
        if (headersLength > 0) {
            (0 until headersLength).forEach { _ ->
                val key = parcel.readString()!!
                val value = parcel.readString()!!
                headers[key] = value
            }
        }

        ParcelUtils.readLazyValue(parcel, videoFormatInfo, FormatInfo::class.java.classLoader!!)
        ParcelUtils.readLazyValue(parcel, metadata, Metadata::class.java.classLoader!!)

    }

    private constructor(resourceId: Int) {
        sourceType = if (resourceId == 0) SOURCE_TYPE.NONE else SOURCE_TYPE.RESOURCE
        this.resourceId = resourceId
    }

    private constructor(uri: Uri, headers: Map<String, String>? = null) {
        // Asset URIs get their own type so they are opened through an asset file descriptor rather
        // than by URI.
        this.sourceType = if (UriUtils.isAsset(uri)) SOURCE_TYPE.ASSET else SOURCE_TYPE.URI
        this.uri = uri
        if (headers != null) {
            this.headers.putAll(headers)
        }
    }

    /**
     * A composition has no real track: hasVideoTrack is false, so createMediaExtractor returns
     * null, and the format info comes from the synthetic format with track index -1.
     */
    private constructor(videoFormat: MediaFormat) {
        sourceType = SOURCE_TYPE.EMPTY
        hasVideoTrack = false

        videoFormatInfo.set(parseFormatInfo(videoFormat, -1))
    }

    /**
     * The default frame time is half the duration, or 0 without format info. Example: durationInUs
     * 10_000_000 gives 5_000_000 µs, passed on as 5000 ms.
     */
    fun getThumbnailImageSource(atTimeInUs: Long = videoFormatInfo.get()?.run { durationInUs / 2 } ?: 0L): ImageSource {
        val frameTime = TimeUnits.convert(atTimeInUs, TimeUnit.MICROSECONDS, TimeUnit.MILLISECONDS).toInt()

        return ImageSource.create(this, frameTime)
    }

    /**
     * Creates a new [MediaExtractor] and reads out the first video track from the source ot this [VideoSource].
     * If no video track is available the result will be `null`.
     */
    fun createMediaExtractor(): MediaExtractor? {
        // Normalization is a side effect on the stored uri, so equals and hashCode see the
        // normalized value afterwards.
        this.uri = uri?.let { UriUtils.normalize(it) }
        // NONE and EMPTY never open anything, and a cached negative result is reused.
        if (hasVideoTrack == false || sourceType == SOURCE_TYPE.NONE || sourceType == SOURCE_TYPE.EMPTY) {
            return null
        }
        val extractor = MediaExtractor()
        var videoTrackSelected = false
        try {
            when (sourceType) {

                SOURCE_TYPE.RESOURCE -> {
                    // The raw resource's file descriptor is handed to the extractor with its
                    // offset and length.
                    val fds = getResources().openRawResourceFd(resourceId)
                    extractor.setDataSource(fds.fileDescriptor, fds.startOffset, fds.length)
                }

                SOURCE_TYPE.ASSET -> uri?.let { uri ->
                    UriUtils.openAssetFileDescriptor(uri)?.let { fds ->
                        extractor.setDataSource(fds.fileDescriptor, fds.startOffset, fds.length)
                    }
                }

                SOURCE_TYPE.URI -> {
                    // For Uri.EMPTY no data source is set; the scan below is then skipped,
                    // validContainer ends true and the method returns null.
                    if (uri != Uri.EMPTY) {
                        extractor.setDataSource(AppContext.getAppContext(), uri!!, headers)
                    }
                }

                // Unreachable, because NONE already returned above.
                SOURCE_TYPE.NONE -> throw RuntimeException("Should not happen")
                else -> {
                }
            }

            // Only the first track whose MIME type starts with "video/" is selected, and its index
            // is stored in the cached FormatInfo; audio tracks are skipped.
            if (uri != Uri.EMPTY && extractor.trackCount > 0) {
                for (track in (0 until extractor.trackCount)) {
                    val format = extractor.getTrackFormat(track)
                    if (format.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true) {
                        extractor.selectTrack(track)
                        videoFormatInfo.set(parseFormatInfo(format, track))
                        videoTrackSelected = true
                        break
                    }
                }
            }

            // Reached even when no video track exists, so a readable audio-only container still
            // counts as valid.
            validContainer = true
        } catch (e: Exception) {
            // The exception is only printed; the method then releases the extractor and returns
            // null.
            validContainer = false
            e.printStackTrace()
        }
        // The returned extractor belongs to the caller, who must release it.
        if (videoTrackSelected) {
            hasVideoTrack = true
            return extractor
        }
        // Any path without a selected track caches false, so later calls return null without
        // retrying.
        hasVideoTrack = false
        extractor.release()
        return null

    }

    /**
     * Creates a new [MediaMetadataRetriever] for this [VideoSource] if possible. Else an exception
     * witch be thrown.
     */
    fun createMetadataRetriever(): MediaMetadataRetriever {
        return MediaMetadataRetriever().apply {
            // The same normalization as in createMediaExtractor, applied to the outer
            // VideoSource's uri.
            this@VideoSource.uri = this@VideoSource.uri?.let { UriUtils.normalize(it) }
            try {

                when (sourceType) {
                    SOURCE_TYPE.RESOURCE -> getResources()
                        .openRawResourceFd(resourceId)
                        .let { fds ->
                            setDataSource(fds.fileDescriptor, fds.startOffset, fds.length)
                        }
                    SOURCE_TYPE.ASSET -> uri?.let { uri ->
                        UriUtils.openAssetFileDescriptor(uri)?.let { fds ->
                            setDataSource(fds.fileDescriptor, fds.startOffset, fds.length)
                        }
                    }
                    SOURCE_TYPE.URI -> {
                        // A null or remote URI is set as a string together with the headers; a
                        // local URI goes through the app context without headers.
                        if (uri == null || UriUtils.isRemote(uri!!)) {
                            setDataSource(uri?.toString(), headers)
                        } else {
                            val ctx = AppContext.getAppContext()
                            setDataSource(ctx, uri!!)
                        }
                    }
                    else -> {
                    }
                }
                validContainer = true
            } catch (e: Exception) {
                // Unlike createMediaExtractor, the failure is recorded and then rethrown to the
                // caller.
                validContainer = false
                throw e
            }
        }
    }

    /**
     * Returns always `0`
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares if two [VideoSource] have the same source attributes.
     * This does not compares all other attributes or is a data only compare.
     */
    override fun equals(other: Any?): Boolean {
        // Only resourceId and uri are compared; type, headers and format are ignored. Two
        // compositions of different sizes both have resourceId 0 and a null uri, so they compare
        // equal.
        return if (this === other) true else (other as? VideoSource)?.let {
            return resourceId == it.resourceId && uri == it.uri
        } ?: false
    }

    /**
     * Returns the bitrate as int value if possible, bus `-1` if not available.
     */
    fun fetchBitrate(): Int = metadata.get().bitrate

    /**
     * Returns the parsed [FormatInfo] from this [VideoSource] or `null` if no video track available.
     */
    fun fetchFormatInfo(): FormatInfo? = videoFormatInfo.get()

    /**
     * Parses all available metadata from this [VideoSource].
     */
    fun fetchMetadata(): Metadata = metadata.get()

    /**
     * Returns this [VideoSource] as [Uri] objects for all possible sources.
     */
    fun getSourceAsUri(): Uri {
        // Resources become a resource URI, assets and URIs return their stored uri, and a
        // composition is rebuilt from its width, height and rounded frame rate, or Uri.EMPTY
        // without format info.
        return when (sourceType) {
            SOURCE_TYPE.RESOURCE -> Decoder.resourceToUri(AppContext.getAppResource(), resourceId)
            SOURCE_TYPE.ASSET -> uri!!
            SOURCE_TYPE.URI -> uri!!
            SOURCE_TYPE.EMPTY -> {
                val formatInfo = videoFormatInfo.get()
                formatInfo?.let {
                    LoadSettings.createCompositionUri(it.width, it.height, AngleUtils.roundToInt(it.frameRate))
                } ?: Uri.EMPTY

            }
            SOURCE_TYPE.NONE -> Uri.EMPTY
        }
    }

    /**
     * Returns `true` if this [VideoSource] is based on a resource.
     */
    fun hasResourceId(): Boolean = sourceType == SOURCE_TYPE.RESOURCE

    /**
     * Test if this [VideoSource] has a video track or not.
     * Returns `false` if no video track is available or the source can not be read.
     */
    fun hasVideo(): Boolean {
        // Uses the cached flag; otherwise opens an extractor only so that it sets the flag, then
        // releases it right away. A null extractor means false.
        return hasVideoTrack ?: createMediaExtractor()?.let { extractor ->
            try {
                hasVideoTrack
            } finally {
                extractor.release()
            }
        } ?: false
    }

    /**
     * Returns the [HashCode] of the current attributes from this [VideoSource].
     */
    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, so equal sources share a hash.
        var result = resourceId
        result = 31 * result + (uri?.hashCode() ?: 0)
        return result
    }

    /**
     * Test if this [VideoSource] is a short validation based on the parsing of the container.
     * Return `true` if is a valid container or `false` if not.
     * A complete valid check is not possible, only simple, speedy and save check.
     */
    fun isValidMediaFile(): Boolean =
        validContainer ?: createMediaExtractor()?.let { extractor ->
            try {
                validContainer
            } finally {
                extractor.release()
            }
        } ?: validContainer ?: false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write order must match the parcel constructor; headers are preceded by their count.
        parcel.writeInt(sourceType.ordinal)
        parcel.writeInt(resourceId)
        parcel.writeParcelable(UriUtils.toParcelable(uri), flags)
        parcel.writeInt(headers.size)
        headers.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }
        ParcelUtils.writeLazyValue(parcel, videoFormatInfo, flags)
        ParcelUtils.writeLazyValue(parcel, metadata, flags)
    }

    /**
     * Ordinals are written to parcels, so reordering entries changes how stored parcels are read.
     */
    enum class SOURCE_TYPE {
        RESOURCE,
        EMPTY,
        ASSET,
        URI,
        NONE
    }

    /**
     * Holds the track properties parsed from a MediaFormat; only the plain fields are parcelled,
     * not the native format.
     */
    class FormatInfo internal constructor(
            val rotation: Int,
            val width: Int,
            val height: Int,
            val mimeType: String,
            val bufferSize: Int,
            val trackIndex: Int,
            val frameRate: Double,
            val keyFrameIntervalInUs: Long,
            val durationInUs: Long,
            nativeFormat: MediaFormat?
    ) : Parcelable {

        val size = ImageSize(width, height)

        /**
         * Width and height swap for 90 and 270 degrees: 1920x1080 at 90 gives 1080x1920.
         */
        val rotatedSize = if (rotation % 180 == 0) ImageSize(width, height) else ImageSize(height, width)

        val aspect = size.aspect

        val durationInSec = TimeUnits.convert(durationInUs, TimeUnit.MICROSECONDS, TimeUnit.SECONDS)

        val durationInNano = TimeUnits.convert(durationInUs, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)

        /**
         * A restored instance rebuilds a minimal format with duration, rotation and max input
         * size; the stored bufferSize is halved back, so 65536 becomes 32768. Frame rate and
         * key-frame interval are not put into this rebuilt format.
         */
        val native: MediaFormat = nativeFormat ?: MediaFormat.createVideoFormat(mimeType, width, height).also {
            MediaFormatUtils.setLong(it, MediaFormat.KEY_DURATION, durationInUs)
            MediaFormatUtils.setInt(it, KEY_ROTATION, rotation)
            MediaFormatUtils.setInt(it, MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize / 2)
        }

        /**
         * Named arguments are evaluated in the order listed, so duration is read before the
         * key-frame interval, matching writeToParcel.
         */
        constructor(parcel: Parcel) : this(
                rotation = parcel.readInt(),
                width = parcel.readInt(),
                height = parcel.readInt(),
                mimeType = parcel.readString()!!,
                bufferSize = parcel.readInt(),
                trackIndex = parcel.readInt(),
                frameRate = parcel.readDouble(),
                durationInUs = parcel.readLong(),
                keyFrameIntervalInUs = parcel.readLong(),
                nativeFormat = null
        )

        override fun describeContents() = 0

        /**
         * The native format is not written; the reading side passes null and rebuilds it.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeInt(rotation)
            writeInt(width)
            writeInt(height)
            writeString(mimeType)
            writeInt(bufferSize)
            writeInt(trackIndex)
            writeDouble(frameRate)
            writeLong(durationInUs)
            writeLong(keyFrameIntervalInUs)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormatInfo> = object : Parcelable.Creator<FormatInfo> {
                override fun createFromParcel(parcel: Parcel): FormatInfo = FormatInfo(parcel)
                override fun newArray(size: Int): Array<FormatInfo?> = Array(size) { null }
            }
        }
    }

    /**
     * Parcelable holder for artist, bitrate and title, where a bitrate of -1 means unknown.
     */
    class Metadata internal constructor(
            val artist: String?,
            val bitrate: Int,
            val title: String
    ) : Parcelable {

        /**
         * Artist may be null; title is required and is asserted non-null.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!
        )

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeString(artist)
            writeInt(bitrate)
            writeString(title)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Metadata> = object : Parcelable.Creator<Metadata> {
                override fun createFromParcel(parcel: Parcel): Metadata = Metadata(parcel)
                override fun newArray(size: Int): Array<Metadata?> = Array(size) { null }
            }
        }
    }

    companion object {

        /**
         * This is the key for the rotation angle in the [MediaFormat] class.
         */
        private const val KEY_ROTATION = "rotation-degrees"

        @JvmField
        val CREATOR: Parcelable.Creator<VideoSource> = object : Parcelable.Creator<VideoSource> {

            override fun createFromParcel(parcel: Parcel) = VideoSource(parcel)

            override fun newArray(size: Int) = arrayOfNulls<VideoSource>(size)

        }

        /**
         * All resource access goes through the application resources rather than a passed-in
         * context.
         */
        private fun getResources() = AppContext.getAppResource()

        /**
         * Default frame rate of a composition created by [createComposition].
         */
        const val DEFAULT_FPS = 60.0

        /**
         * Generates a new [VideoSource] from an [Uri] and an optional list of headers.
         */
        @JvmStatic
        @JvmOverloads
        fun create(uri: Uri, headers: Map<String, String>? = null): VideoSource = when (uri.scheme?.uppercase(Locale.ROOT)) {
            "VESDK" -> {
                // The scheme is compared after uppercasing with the root locale, so any case of
                // "vesdk" matches. Width, height and fps must all be integer parameters, otherwise
                // a RuntimeException is thrown; every other scheme goes to the URI constructor.
                val width = UriUtils.getIntParameter(uri, "width")
                        ?: throw RuntimeException("Empty Source URI has not width parameter")
                val height = UriUtils.getIntParameter(uri, "height")
                        ?: throw RuntimeException("Empty Source URI has not height parameter")
                val fps = UriUtils.getIntParameter(uri, "fps")
                        ?: throw RuntimeException("Empty Source URI has not fps parameter")

                VideoSource.createComposition(width, height, fps)
            }
            else -> VideoSource(uri, headers)
        }

        /**
         * Generates a new [VideoSource] from a [File].
         */
        @JvmStatic
        fun create(file: File): VideoSource = VideoSource(Uri.fromFile(file))

        /**
         * Generates a new [VideoSource] from a resource reference.
         */
        @JvmStatic
        fun create(resourceId: Int): VideoSource = VideoSource(resourceId)

        /**
         * Generates a new [VideoSource] from width, height and a frame rate to play generated content.
         */
        @JvmStatic
        fun createComposition(width: Int, height: Int, framesPerSecond: Int = AngleUtils.roundToInt(DEFAULT_FPS)): VideoSource = VideoSource(MediaFormat.createVideoFormat("video/composition", width, height).apply {
            // Stored as an integer, which parseFormatInfo reads back with a default of 30 when it
            // is absent.
            setInteger(MediaFormat.KEY_FRAME_RATE, framesPerSecond)
            setInteger(KEY_ROTATION, 0)
        })

        /**
         * Converts a duration in nano seconds and a frame rate to a frame index.
         */
        fun durationInNanoToFrame(duration: Long, framesPerSecond: Double): Int {
            // Multiplies nanoseconds by frames per second and converts the product from
            // nanoseconds to seconds, giving a frame count. Example: 500_000_000 ns at 30 fps
            // gives 15_000_000_000, that is 15 frames.
            val f = AngleUtils.roundToLong(duration * framesPerSecond)
            return TimeUnits.convert(f, TimeUnit.NANOSECONDS, TimeUnit.SECONDS).toInt()
        }

        /**
         * Snaps the duration to the start of a frame.
         */
        fun durationSnapToFrame(duration: Long, framesPerSecond: Double): Long {
            // Converts to a whole frame index and back, so the result is the start time of that
            // frame.
            return framesDurationInNano(durationInNanoToFrame(duration, framesPerSecond), framesPerSecond)
        }

        /**
         * Calculates from a given frame index and frame rate the duration time in nano seconds.
         */
        fun framesDurationInNano(frameIndex: Int, framesPerSecond: Double): Long {
            // Turns the frame index into nanoseconds and divides by the rate. Example: frame 1 at
            // 30 fps gives 1_000_000_000 / 30, rounded to 33_333_333 ns.
            return AngleUtils.roundToLong(TimeUnits.convertInt(frameIndex, TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / framesPerSecond)
        }

        /**
         * Parses the properties from a [MediaFormat] to properties of a [FormatInfo].
         */
        fun parseFormatInfo(videoFormat: MediaFormat, trackIndex: Int): FormatInfo {
            // Missing keys fall back to defaults: rotation 0, size 0x0, MIME "UNKNOWN", 30 fps and
            // duration 0.
            val rotation = MediaFormatUtils.getInt(videoFormat, KEY_ROTATION, 0)
            val width = MediaFormatUtils.getInt(videoFormat, MediaFormat.KEY_WIDTH, 0)
            val height = MediaFormatUtils.getInt(videoFormat, MediaFormat.KEY_HEIGHT, 0)
            val mimeType = MediaFormatUtils.getString(videoFormat, MediaFormat.KEY_MIME, "UNKNOWN")

            val frameRate = MediaFormatUtils.getInt(videoFormat, MediaFormat.KEY_FRAME_RATE, 30).toDouble()

            val durationUs = MediaFormatUtils.getLong(videoFormat, MediaFormat.KEY_DURATION, 0L)
            // The key-frame interval is read in seconds, raised to at least 1 and converted to
            // microseconds, so a missing or zero value gives 1_000_000 µs.
            val keyFrameInterval = TimeUnits.convert(
                    MathUtils.atLeast(MediaFormatUtils.getLong(videoFormat, MediaFormat.KEY_I_FRAME_INTERVAL, 1L), 1L),
                    TimeUnit.SECONDS,
                    TimeUnit.MICROSECONDS
            )

            // Twice the max input size, 65536 when the key is absent; FormatInfo halves it again
            // when it rebuilds a native format.
            val bufferSize = MediaFormatUtils.getInt(videoFormat, MediaFormat.KEY_MAX_INPUT_SIZE, 32768) * 2

            return FormatInfo(
                    rotation,
                    width,
                    height,
                    mimeType,
                    bufferSize,
                    trackIndex,
                    frameRate,
                    keyFrameInterval,
                    durationUs,
                    videoFormat
            )
        }

        /**
         * Like the scan in createMediaExtractor but read-only: it selects no track and returns the
         * first video track's FormatInfo, or null if there is none.
         */
        fun readFormatInfoFromHeader(extractor: MediaExtractor): FormatInfo? {
            if (extractor.trackCount > 0) {
                for (track in (0 until extractor.trackCount)) {
                    val format = extractor.getTrackFormat(track)
                    val type = format.getString(MediaFormat.KEY_MIME)
                    if (type?.startsWith("video/") == true) {
                        return parseFormatInfo(format, track)
                    }
                }
            }
            return null
        }
    }
}
