/*
 * Declares what a video export offers: frames in, its duration, finishing, and pausing its GL use
 * through disable and enable.
 */
package video.export

import gltexture.GLTexture

/** Writes the frames of a video export, one call a frame, and finishes the file. */
interface Exporter {
  /** Writes the texture as the frame at timeNs; a negative time counts from the frames written. */
  fun renderFrame(texture: GLTexture, timeNs: Long = -1)

  fun getDuration(): Long

  fun finish()

  fun isFinished(): Boolean

  /** Gives the GL thread back to the editor while the export waits. */
  fun disable()

  fun enable()

  /** The time of the next copied sample, or -1 when nothing is left to copy. */
  fun nextTimestamp(): Long = -1
}
