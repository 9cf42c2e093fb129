package audio.downmix

import mixing.SampleMixer

/**
 * This class mixes audio from multiple channels to a different number
 * of channels.
 */
class ChannelMixer(channelBuffer: ShortArray, channelCount: Int) {

  /**
   * This function provides a view of the mixed short values.
   *
   * The outer function takes the number of channels available
   * for the mixed device. The inner function takes the index of
   * a channel on the mixed device.
   *
   * The inner function returns the mixed short for that output
   * channel without having to operate on the channel buffer
   * over and over.
   */
  val mapper = when(channelCount) {
    // copy mono into every output channel
    1 -> { _: Int ->
      { _: Int ->
        channelBuffer[0]
      }
    }
    // mix stereo to mono and surround
    2 -> { nch: Int ->
      when(nch) {
        // sum both channels into mono
        1 -> { _: Int ->
          channelBuffer.reduce { a, b -> SampleMixer.mix(a, b).toShort() }
        }
        // spread stereo into two or four channels,
        // with the extra ones mapped again to the front left and front right
        2, 4 ->
          { o: Int ->
            when(o) {
              0 -> channelBuffer[0]
              1 -> channelBuffer[1]
              2 -> channelBuffer[0]
              3 -> channelBuffer[1]
              else -> 0x0000.toShort()
            }
          }
        // For three outputs, the two fronts pass through unchanged and the third output carries
        // their mix.
        3 -> { o: Int ->
          when(o) {
            0 -> channelBuffer[0]
            1 -> channelBuffer[1]
            // reduce folds left to right. For a two-channel source this is a single mix(L, R). The
            // result is recomputed on each call to the inner function rather than cached.
            2 -> channelBuffer.reduce { a, b -> SampleMixer.mix(a, b).toShort() }
            else -> 0x0000.toShort()
          }
        }
        else -> { o: Int ->
          when(o) {
            0 -> channelBuffer[0]
            1 -> channelBuffer[1]
            2 -> channelBuffer.reduce { a, b -> SampleMixer.mix(a, b).toShort() }
            3 -> channelBuffer.reduce { a, b -> SampleMixer.mix(a, b).toShort() }
            4 -> channelBuffer[0]
            5 -> channelBuffer[1]
            // Output 6 repeats the full sum used for outputs 2 and 3. That means a seven-channel
            // layout gets three copies of the same mix.
            6 -> channelBuffer.reduce { a, b -> SampleMixer.mix(a, b).toShort() }
            else -> 0x0000.toShort()
          }
        }
      }

    }
    // three channel source
    3 -> { nch: Int ->
      when(nch) {
        // For three channels the fold is mix(mix(b[0], b[1]).toShort(), b[2]). The third channel
        // therefore enters after the front pair has already been combined and narrowed, so the
        // weighting depends on SampleMixer.mix. reduce throws on an empty array, so this relies on
        // channelBuffer holding at least one sample.
        1 -> { _: Int ->
          channelBuffer.reduce { a, b -> SampleMixer.mix(a, b).toShort() }
        }
        2 -> { o: Int -> // mix the third channel into left and right
          when(o) {
            // The third source channel is added into both outputs, so it is heard equally on left
            // and right.
            0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[2]).toShort()
            1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[2]).toShort()
            else -> 0x0000.toShort()
          }
        }
        // The output index is used directly as the source index, so it must be 0, 1 or 2. Any
        // other value throws ArrayIndexOutOfBoundsException instead of falling back to silence.
        3 -> { o: Int -> channelBuffer[o] }
        4 -> { o: Int ->
          when(o) {
            0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[2]).toShort()
            1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[2]).toShort()
            2 -> channelBuffer[0] // mirror front left
            3 -> channelBuffer[1] // mirror front right
            else -> 0x0000.toShort()
          }
        }
        else -> { o: Int ->
          when(o) {
            0 -> channelBuffer[0]
            1 -> channelBuffer[1]
            2 -> channelBuffer[2]
            3 -> channelBuffer.reduce { a, b -> SampleMixer.mix(a, b).toShort() }
            4 -> channelBuffer[0] // mirror front in rear
            5 -> channelBuffer[1]
            6 -> channelBuffer[2]
            else -> 0x0000.toShort()
          }
        }
      }

    }
    // four channel source
    4 -> { nch: Int ->
      when(nch) {
        // crushing surround into mono just means summing all the channels
        1 -> { _: Int ->
          channelBuffer.reduce { a, b -> SampleMixer.mix(a, b).toShort() }
        }
        // crushing surround into stereo means crushing left and right
        2 -> { o: Int ->
          when(o) {
            0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[2]).toShort()
            1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[3]).toShort()
            else -> 0x0000.toShort()
          }
        }
        // crushing surround into stereo and surround
        3 -> { o: Int ->
          when(o) {
            0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[2]).toShort()
            1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[3]).toShort()
            // The centre output is mix(mix(b[0], b[2]), mix(b[1], b[3])), a two-level tree of
            // pairwise mixes. Each intermediate result is narrowed to Short before the outer mix.
            2 -> SampleMixer.mix(SampleMixer.mix(channelBuffer[0], channelBuffer[2]).toShort(), SampleMixer.mix(channelBuffer[1], channelBuffer[3]).toShort()).toShort()
            else -> 0x0000.toShort()
          }
        }
        // mixing surround into surround with the same number of channels
        4 -> { o: Int -> channelBuffer[o] }
        else -> { o: Int ->
          when(o) {
            // copy the front channels over
            0 -> channelBuffer[0]
            1 -> channelBuffer[1]
            // mix the front channels into the center
            2 -> SampleMixer.mix(channelBuffer[0], channelBuffer[1]).toShort()
            // sum all the channels
            3 -> channelBuffer.reduce { a, b -> SampleMixer.mix(a, b).toShort() }
            // copy the rear channels to new surround channels
            4 -> channelBuffer[2]
            5 -> channelBuffer[3]
            // mix the rear channels into a new center channel
            6 -> SampleMixer.mix(channelBuffer[2], channelBuffer[3]).toShort()
            else -> 0x0000.toShort()
          }
        }
      }
    }
    // The five-channel source has its own branch, while six or more channels fall through to the
    // final else.
    5 -> { nch: Int ->
      when(nch) {
        // crushing surround into mono just means summing all the channels
        1 -> { _: Int ->
          channelBuffer.reduce { a, b -> SampleMixer.mix(a, b).toShort() }
        }
        // crushing surround into stereo means crushing left and right
        2 -> { o: Int ->
          when(o) {
            0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[3]).toShort()
            1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[4]).toShort()
            else -> 0x0000.toShort()
          }
        }
        // crushing surround into stereo and surround
        3 -> { o: Int ->
          when(o) {
            0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[3]).toShort()
            1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[4]).toShort()
            // This uses the same two-level shape as the four-channel case, but pairs b[0] with
            // b[3] and b[1] with b[4].
            2 -> SampleMixer.mix(SampleMixer.mix(channelBuffer[0], channelBuffer[3]).toShort(), SampleMixer.mix(channelBuffer[1], channelBuffer[4]).toShort()).toShort()
            else -> 0x0000.toShort()
          }
        }
        // mixing surround into surround having an extra surround channel
        4 -> { o: Int ->
          when(o) {
            0,1 -> channelBuffer[o]
            // The rear pair follows the front pair; as in stereo, the center is left out.
            2 -> channelBuffer[3]
            3 -> channelBuffer[4]
            4 -> 0x0000.toShort() // leave this channel silent
            5 -> channelBuffer[5]
            else -> 0x0000.toShort()
          }
        }
        // mixing surround into surround with more surround channels
        else -> { o: Int ->
          when(o) {
            0,1,2,3,4 -> channelBuffer[o]
            else -> 0x0000.toShort()
          }
        }
      }
    }
    // For other channel counts,
    // map the six typical surround channels,
    // pass a seventh one through when present,
    // then exclude the rest.
    else -> { nch: Int ->
      when(nch) {
        // crushing surround into mono just means summing all the channels
        1 -> { _: Int ->
          channelBuffer.reduce { a, b -> SampleMixer.mix(a, b).toShort() }
        }
        // crushing surround into stereo means crushing left and right
        2 -> { o: Int ->
          when(o) {
            0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[4]).toShort()
            1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[5]).toShort()
            else -> 0x0000.toShort()
          }
        }
        // crushing surround into stereo and surround
        3 -> { o: Int ->
          when(o) {
            0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[4]).toShort()
            1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[5]).toShort()
            2 -> SampleMixer.mix(SampleMixer.mix(channelBuffer[0], channelBuffer[4]).toShort(), SampleMixer.mix(
              channelBuffer[1], channelBuffer[5]
            ).toShort()).toShort()
            else -> 0x0000.toShort()
          }
        }
        // mixing surround into surround having an extra surround channel
        4 -> { o: Int ->
          when(o) {
            0,1 -> channelBuffer[o]
            // As in the five-channel case, the rear pair follows the front pair.
            2 -> channelBuffer[4]
            3 -> channelBuffer[5]
            4 -> 0x0000.toShort() // leave this channel silent
            5 -> channelBuffer[5]
            else -> 0x0000.toShort()
          }
        }
        // mixing surround into surround with more surround channels
        else -> { o: Int ->
          when(o) {
            // Outputs 0 through 5 assume a source of at least six channels, because they index the
            // buffer directly.
            0,1,2,3,4,5 -> channelBuffer[o]
            // Index 6 is read only when the source really has a seventh channel. With exactly six
            // source channels this output stays silent instead of reading past the end of the
            // buffer.
            6 -> if(channelCount >= 7) channelBuffer[6] else 0x0000.toShort()
            else -> 0x0000.toShort()
          }
        }
      }
    }
  }

  /**
   * This is an empty companion object. It gives extension functions a place to attach as
   * ChannelMixer.Companion members.
   */
  companion object
}
