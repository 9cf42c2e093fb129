package audio.downmix

import mixing.SampleMixer
import org.junit.Assert.assertEquals
import org.junit.Test

/** The channel mapping that the audio of a video goes through on its way to the output's channels. */
class ChannelMixerTest {
  @Test
  fun quadSourcesMixToStereoAndStereoSpreadsToQuad() {
    val quad = shortArrayOf(100, 200, 10, 20)
    val stereo = ChannelMixer(quad, 4).mapper(2)
    assertEquals(SampleMixer.mix(100, 10).toShort(), stereo(0))
    assertEquals(SampleMixer.mix(200, 20).toShort(), stereo(1))

    val spread = ChannelMixer(shortArrayOf(7, 9), 2).mapper(4)
    assertEquals(listOf<Short>(7, 9, 7, 9), (0..3).map { spread(it) })
  }

  @Test
  fun surroundSourcesKeepTheirRearPairInQuad() {
    // Five channels: front left and right, center, rear left and right.
    val five = ChannelMixer(shortArrayOf(1, 2, 3, 4, 5), 5).mapper(4)
    assertEquals(listOf<Short>(1, 2, 4, 5), (0..3).map { five(it) })
    // Six channels: front left and right, center, low frequencies, rear left and right.
    val six = ChannelMixer(shortArrayOf(1, 2, 3, 4, 5, 6), 6).mapper(4)
    assertEquals(listOf<Short>(1, 2, 5, 6), (0..3).map { six(it) })
  }
}
