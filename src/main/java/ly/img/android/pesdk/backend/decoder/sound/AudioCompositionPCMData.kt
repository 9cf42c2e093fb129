/*
 * Produces 16-bit PCM audio for a video composition by combining each video part's own audio with
 * an optional audio overlay. Timing comes from settings objects fetched through the StateHandler.
 * Each VideoPart gets its own AudioSourcePCMData, created on first use and kept in a lock-guarded
 * map. The overlay decoder is rebuilt whenever the overlay's audio source changes. readData and
 * fillBuffer map a timeline sample index into each part's trimmed source range before reading, and
 * seek moves every decoder to a timeline time.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.util.Log
import asset.AudioItem
import app.state.events.StateHandlerOwner
import composition.VideoPart
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioSourcePCMData
import ly.img.android.pesdk.utils.ObjectCache
import ly.img.android.pesdk.utils.PCMDataSource
import ly.img.android.pesdk.utils.ReleasableLazy
import ly.img.android.pesdk.utils.clamp
import audio.AudioMixer
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * isForPreview is passed only to the overlay's AudioSourcePCMData; getPcm builds part decoders
 * with the one-argument constructor.
 */
open class AudioCompositionPCMData(

    override var stateHandler: StateHandler,

    val isForPreview: Boolean = true

) : PCMDataSource, StateHandlerOwner {

    /**
     * Each settings object is fetched from the StateHandler on first access and then reused by
     * this instance.
     */
    private val videoCompositionSettingsLazy = lazy {
        stateHandler.getStateByKey<VideoCompositionSettings>()
    }

    private val audioOverlaySettingsLazy = lazy {
        stateHandler.getStateByKey<AudioOverlaySettings>()
    }

    private val trimSettingsLazy = lazy {
        stateHandler.getStateByKey<TrimSettings>()
    }

    /**
     * Part decoders keyed by the VideoPart instance; getPcm and clearUnusedPcmCache touch the map
     * only while holding cachesLock.
     */
    private val pcmCaches = HashMap<Any, AudioSourcePCMData>()

    /**
     * A fair lock, so threads waiting for the cache get it in arrival order.
     */
    private val cachesLock = ReentrantLock(true)

    /**
     * The first lambda marks the held value stale when its audio source differs from the current
     * overlay's. The second releases a discarded decoder. The last builds a new one, or yields
     * null when no overlay is set.
     */
    private val audioOverlayPcm = ReleasableLazy({ it?.audioSource != audioOverlay?.audioSource }, { it?.release() } ) {
        audioOverlay?.audioSource?.let {
            AudioSourcePCMData(it, isForPreview)
        }
    }

    /**
     * Scratch buffer for the mixing path in readData, reused while its size matches the output
     * buffer.
     */
    private var mixBufferCache = ObjectCache<ShortArray>()

    /**
     * These convert a part's trim start, trim end and timeline start from nanoseconds to sample
     * indices at the given rate.
     */
    private fun VideoPart.firstIndex(sampleRate: Int): Long = AudioSourcePCMData.TimeConverter.convert(trimStart, sampleRate)
    private fun VideoPart.lastIndex(sampleRate: Int): Long = AudioSourcePCMData.TimeConverter.convert(trimEnd, sampleRate)
    private fun VideoPart.indexShiftOf(sampleRate: Int): Long = AudioSourcePCMData.TimeConverter.convert(startInTimeline, sampleRate)

    /**
     * Lookup and insert happen under one lock, so two threads cannot create two decoders for the
     * same part.
     */
    private fun getPcm(videoPart: VideoPart): AudioSourcePCMData {
        cachesLock.withLock {
            var sourcePCMData: AudioSourcePCMData? = pcmCaches[videoPart]
            if (sourcePCMData == null) {
                Log.i("audio", "create PCM fetch this ${videoPart.audioSource.fetchMetadata().title}");
                sourcePCMData = AudioSourcePCMData(videoPart.audioSource)
                pcmCaches[videoPart] = sourcePCMData
            }

            return sourcePCMData
        }
    }

    /**
     * Drops every cached entry, so later getPcm calls build fresh decoders.
     */
    protected fun clearUnusedPcmCache() {
        cachesLock.withLock {
            pcmCaches.clear()
        }
    }

    /**
     * Asks each decoder to fill its own buffer from the position matching startTime; nothing is
     * written to a caller's array.
     */
    open fun fillBuffer(
        bufferOffset: Long,
        startTime: Long,
        destinationSampleRate: Int
    ) {

        // Load all resources => fill the audio prepared audio source into the buffer
        videoCompositionSettings.read {
            val partList = it.partList
            val startIndex = AudioSourcePCMData.TimeConverter.convert(startTime, destinationSampleRate)

            for (videoPart in partList) {
                val firstIndex = videoPart.firstIndex(destinationSampleRate)
                val lastIndex = videoPart.lastIndex(destinationSampleRate)

                // At 44100 Hz a startTime of 2 s gives 88200. For a part placed at 1 s (44100)
                // with trimStart 0.5 s (22050), this yields 88200 - 44100 + 22050 = 66150. That is
                // before a 3 s trimEnd (132300), so the part fills from 66150.
                val requestIndex = startIndex - videoPart.indexShiftOf(destinationSampleRate) + firstIndex
                // Parts whose trimmed range ends at or before the request are skipped; requests
                // before a part's start are raised to firstIndex.
                if (requestIndex < lastIndex) {
                    // Load file from pcm
                    getPcm(videoPart).fillBuffer(bufferOffset, requestIndex.coerceAtLeast(firstIndex), destinationSampleRate)
                }
            }

            // Load audio overlayPrepared audio source into the buffer
            val indexShift = AudioSourcePCMData.TimeConverter.convert(
                audioOverlaySettings.startInNanoseconds,
                destinationSampleRate
            )
            // The overlay fills from startIndex minus its own start offset, floored at 0 when the
            // request lies before the overlay begins.
            audioOverlayPcm.value?.let { pcm ->
                pcm.fillBuffer(bufferOffset, (startIndex - indexShift).coerceAtLeast(0L), destinationSampleRate)
            }
        }
    }

    /**
     * Read from the settings on every access, which is how audioOverlayPcm notices a changed
     * source.
     */
    val audioOverlay: AudioItem? get() = audioOverlaySettings.audioOverlay
    val audioOverlaySettings: AudioOverlaySettings by audioOverlaySettingsLazy
    val trimSettings : TrimSettings by trimSettingsLazy
    val videoCompositionSettings: VideoCompositionSettings by videoCompositionSettingsLazy

    /**
     * Writes interleaved samples for timeline position startIndex into buffer and returns the
     * index just past them.
     */
    override fun readData(
        buffer: ShortArray,
        startIndex: Long,
        destinationSampleRate: Int,
        destinationOutputChannelCount: Int
    ): Long {

        // The overlay level picks the path. Below 1, the parts are mixed and the overlay is added
        // at that volume. At 1 or above, only the overlay is read.
        val overlayLevel = audioOverlaySettings.audioLevel
        val startInNanoseconds = trimSettings.startInNanoseconds

        videoCompositionSettings.read {
            val partList = it.partList

            // Load all resources => fill the audio prepared audio source into the buffer
            if (overlayLevel < 1f) {

                // Create mix buffer which will mix the main composition with the audio overlay
                val checker = mixBufferCache.checker
                val cachedBuffer = mixBufferCache.value
                // The cached buffer is only reused while it has the size of the destination buffer
                checker.isValid = cachedBuffer != null && cachedBuffer.size == buffer.size
                val cache = checker.cache
                var tmpBuffer = cache.value
                // On a size mismatch the old array goes to the cache's release callback before a
                // new one of buffer.size is stored.
                if (tmpBuffer == null || !checker.isValid) {
                    if (tmpBuffer != null) {
                        cache.releaseCallback(tmpBuffer)
                    }
                    tmpBuffer = ShortArray(buffer.size)
                    checker.cache.value = tmpBuffer
                }

                for (videoPart in partList) {

                    val firstIndex = videoPart.firstIndex(destinationSampleRate)
                    val lastIndex = videoPart.lastIndex(destinationSampleRate)

                    val requestIndex = startIndex - videoPart.indexShiftOf(destinationSampleRate) + firstIndex
                    // Unlike fillBuffer, both bounds are inclusive, and a request before
                    // firstIndex is skipped rather than clamped, so a part contributes only once
                    // the timeline reaches it.
                    if (requestIndex in firstIndex..lastIndex) {
                        // Each part is decoded into the scratch buffer and then mixed into buffer,
                        // so overlapping parts add up.
                        getPcm(videoPart).readData(tmpBuffer, requestIndex, destinationSampleRate, destinationOutputChannelCount)
                        AudioMixer.mix(buffer, tmpBuffer)
                    }
                }


                // Add audio overlayPrepared audio source into the buffer
                if (overlayLevel >= -1f) {
                    audioOverlayPcm.value?.let {
                        // Here the overlay offset is its start minus the trim start, and it is
                        // added to startIndex.
                        val indexShift = AudioSourcePCMData.TimeConverter.convert(
                            audioOverlaySettings.startInNanoseconds - startInNanoseconds,
                            destinationSampleRate
                        )

                        it.readData(
                            tmpBuffer,
                            startIndex + indexShift,
                            destinationSampleRate,
                            destinationOutputChannelCount
                        )

                        // The overlay samples are mixed in scaled by overlayLevel.
                        AudioMixer.mixWithVolume(buffer, tmpBuffer, overlayLevel)
                    }
                }
            } else {
                audioOverlayPcm.value?.let {
                    val indexShift = AudioSourcePCMData.TimeConverter.convert(
                        audioOverlaySettings.startInNanoseconds,
                        destinationSampleRate
                    )

                    // The overlay is read straight into buffer; video parts are not read on this
                    // path.
                    it.readData(buffer, startIndex + indexShift, destinationSampleRate, destinationOutputChannelCount)
                }
            }
        }
        // Advances by frames, not shorts: 4096 shorts in stereo move the index by 2048.
        return startIndex + buffer.size / destinationOutputChannelCount
    }

    /**
     * Frees the scratch buffer, the overlay decoder and every cached part decoder, then empties
     * the map.
     */
    override fun release() {
        mixBufferCache.release()
        audioOverlayPcm.release()
        pcmCaches.forEach {
            it.value.release()
        }
        pcmCaches.clear()
    }

    /**
     * Each part not yet ended at the given time is moved to the matching source time, clamped into
     * its trim range. The overlay goes to the time elapsed since its start, or 0 before it starts.
     */
    open fun seek(positionInNanoseconds: Long) {
        videoCompositionSettings.read { settings ->
            settings.partList.forEach { part ->
                if (positionInNanoseconds <= part.endInTimeline) {
                    getPcm(part).seek(part.sourceTimeOf(positionInNanoseconds).clamp(part.trimStart, part.trimEnd))
                }
            }

            audioOverlayPcm.value?.let { audioOverlay ->
                audioOverlay.seek((positionInNanoseconds  - audioOverlaySettings.startInNanoseconds).coerceAtLeast(0L))
            }
        }
    }

}
