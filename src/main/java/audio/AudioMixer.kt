/*
 * Mixes 16-bit sample buffers in place. Each destination sample is replaced by SampleMixer's mix
 * of itself and the matching source sample, converted back to Short. mixWithVolume first weights
 * the two samples by a level.
 */
package audio

import mixing.SampleMixer

/** Mixes a buffer of 16 bit samples into another, in place. */
object AudioMixer {
  @JvmStatic
  fun mix(destination: ShortArray, source: ShortArray) {
    // Only the shorter length is mixed. Extra destination samples stay as they were, and extra
    // source samples are dropped.
    for (i in 0 until minOf(destination.size, source.size)) {
      destination[i] = SampleMixer.mix(destination[i], source[i]).toShort()
    }
  }

  /**
   * level -1 keeps only the destination, 1 only the source; in between the two are weighted, e.g.
   * level 0 mixes both at half volume.
   */
  @JvmStatic
  fun mixWithVolume(destination: ShortArray, source: ShortArray, level: Float) {
    // Maps a level from -1..1 to a source weight from 0..1 and clamps it. For example, level 0.5
    // gives a source weight of 0.75, so the destination keeps 0.25.
    val sourceVolume = ((level + 1f) / 2f).coerceIn(0f, 1f)
    for (i in 0 until minOf(destination.size, source.size)) {
      destination[i] = SampleMixer.mix(
        (destination[i] * (1f - sourceVolume)).toInt().toShort(),
        (source[i] * sourceVolume).toInt().toShort()
      ).toShort()
    }
  }
}
