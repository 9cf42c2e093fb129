/*
 * A pull interface indexed by frames: the caller owns the buffer and can pass each returned index
 * as the next startIndex.
 */
package ly.img.android.pesdk.utils

/** A source of 16 bit PCM audio, read at a given sample rate and channel count. */
interface PCMDataSource {
  /**
   * Fills buffer with interleaved samples from the frame startIndex on and returns the index of the
   * frame after them.
   */
  fun readData(buffer: ShortArray, startIndex: Long, destinationSampleRate: Int, destinationOutputChannelCount: Int): Long

  fun release()
}
