package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioSourcePCMData
import ly.img.android.pesdk.utils.PCMDataSource

/**
 * Plays a [PCMDataSource] on an AudioTrack, from a thread of its own. With [followVideoTime] the
 * playback position is the video's: it starts at the video time and jumps with its seeks.
 * With [releaseSource] a source that is replaced, or the player's last one on release, is released.
 */
class AudioSourcePlayer @JvmOverloads constructor(
  val stateHandler: StateHandler,
  audioSource: PCMDataSource? = null,
  private val followVideoTime: Boolean = false,
  private val releaseSource: Boolean = true
) {

  private val videoState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }

  private var source: PCMDataSource? = null
  private var audioTrack: AudioTrack? = null
  private var playThread: Thread? = null

  /** The index of the next frame to play, at [SAMPLE_RATE]. */
  @Volatile
  private var frameIndex = 0L
  private val seekLock = Any()

  @Volatile
  var isPlaying = false
    private set

  init {
    stateHandler.registerListener(this)
    setAudioSource(audioSource)
  }

  /** Plays the given source from its start (or the video time); null stops the sound. */
  @Synchronized
  fun setAudioSource(audioSource: PCMDataSource?) {
    val wasPlaying = isPlaying
    stopThread()
    source?.let {
      stateHandler.unregisterListener(it)
      if (releaseSource && it !== audioSource) it.release()
    }
    source = audioSource
    audioSource?.let { stateHandler.registerListener(it) }
    frameIndex = startIndex()
    if (wasPlaying && audioSource != null) play()
  }

  private fun startIndex() = if (followVideoTime) AudioSourcePCMData.TimeConverter.convert(videoState.time, SAMPLE_RATE) else 0L

  @Synchronized
  fun play() {
    if (isPlaying || source == null) return
    if (followVideoTime) frameIndex = startIndex()
    val track = audioTrack ?: createTrack().also { audioTrack = it }
    isPlaying = true
    track.play()
    playThread = Thread({ playLoop(track) }, "AudioSourcePlayer").apply { start() }
  }

  private fun playLoop(track: AudioTrack) {
    val buffer = ShortArray(BUFFER_FRAMES * CHANNEL_COUNT)
    while (isPlaying) {
      val data = source ?: break
      val index = frameIndex
      val nextIndex = data.readData(buffer, index, SAMPLE_RATE, CHANNEL_COUNT)
      // A seek made while the buffer was read wins over the read's end.
      synchronized(seekLock) { if (frameIndex == index) frameIndex = nextIndex }
      if (track.write(buffer, 0, buffer.size) < 0) break
    }
  }

  /** Stops the sound and keeps the position. */
  @Synchronized
  fun pause() {
    stopThread()
    audioTrack?.pause()
  }

  /** Stops the sound; the next play starts from the beginning (or the video time). */
  @Synchronized
  fun stop() {
    stopThread()
    audioTrack?.let {
      it.pause()
      it.flush()
    }
    frameIndex = startIndex()
  }

  /** Jumps to the video's seek time, when the position follows the video. */
  fun onVideoSeek() {
    if (followVideoTime) synchronized(seekLock) {
      frameIndex = AudioSourcePCMData.TimeConverter.convert(videoState.seekTimeInNano.coerceAtLeast(0L), SAMPLE_RATE)
    }
  }

  @Synchronized
  fun release() {
    stop()
    audioTrack?.release()
    audioTrack = null
    source?.let {
      stateHandler.unregisterListener(it)
      if (releaseSource) it.release()
    }
    source = null
    stateHandler.unregisterListener(this)
  }

  private fun stopThread() {
    isPlaying = false
    val thread = playThread ?: return
    playThread = null
    if (thread !== Thread.currentThread()) thread.join()
  }

  private fun createTrack(): AudioTrack {
    val minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
    return AudioTrack(
      AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
      maxOf(minSize, BUFFER_FRAMES * CHANNEL_COUNT * 2), AudioTrack.MODE_STREAM
    )
  }

  companion object {
    const val SAMPLE_RATE = 44100
    const val CHANNEL_COUNT = 2
    private const val BUFFER_FRAMES = 2048
  }
}
