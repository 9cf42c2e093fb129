/*
 * Decodes a bound video source with a NativeVideoDecoder whose output surface wraps this external
 * texture. The decoder opens lazily on the first prepareFrames after bindSource. Each call then
 * decodes at the time in microseconds, records the frame time and latches the frame with
 * updateTexImage. The SurfaceTexture and Surface outlive the decoders until onRelease.
 */
package textures

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.view.Surface
import gltexture.GLTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.video.NativeVideoDecoder

/**
 * The frames of a video source as an external texture: a [NativeVideoDecoder] renders them into
 * the surface of this texture, [prepareFrames] takes the frame of a time into it.
 */
open class VideoDecoderTexture : GLTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
  private var source: VideoSource? = null
  private var decoder: NativeVideoDecoder? = null
  private var surfaceTexture: SurfaceTexture? = null
  private var surface: Surface? = null
  /** The presentation time of the frame the texture holds, -1 while it holds none. */
  private var frameTimeInNano = -1L

  /** Decodes [source] from now on; the decoder is opened again on the next frame. */
  fun bindSource(source: VideoSource) {
    // Drops the old source's decoder so that the next prepareFrames opens one on this source.
    onUpdateAudioFrameRelease()
    this.source = source
    // Without format info the texture keeps its size.
    source.fetchFormatInfo()?.let { setSize(it.width, it.height) }
  }

  fun getOrientationInDegree(): Int = source?.fetchFormatInfo()?.rotation ?: 0

  /** True once the texture holds a decoded frame. */
  fun ensureOpenForRead(): Boolean = frameTimeInNano >= 0

  /** Decodes up to [timeInNano]; true while the decoder has frames left to write. */
  fun ensureOpenForWrite(timeInNano: Long): Boolean {
    prepareFrames(timeInNano, false)
    return decoder?.outputAvailable == true
  }

  /** Decodes the frame at [timeInNano] of the source into the texture, seeking first if [exact]. */
  fun prepareFrames(timeInNano: Long, exact: Boolean) {
    // With no source, or a decoder that failed to open, nothing is decoded and the texture keeps
    // its frame.
    val decoder = decoder ?: openDecoder() ?: return
    if (exact) decoder.seekTo(timeInNano / 1000)
    // The decoder works in microseconds: 2_500_000 ns asks for 2500 µs, and the frame time comes
    // back multiplied by 1000.
    decoder.decodeFrameAt(timeInNano / 1000) { frameTimeInNano = it.presentationTimeUs * 1000 }
    surfaceTexture?.updateTexImage()
  }

  private fun openDecoder(): NativeVideoDecoder? {
    val source = source ?: return null
    if (surfaceTexture == null) {
      createHandleIfNeeded()
      surfaceTexture = SurfaceTexture(textureHandle).also { surface = Surface(it) }
    }
    return try {
      NativeVideoDecoder(source).also {
        it.surface = surface
        decoder = it
      }
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  /** Lets the decoder go; the texture keeps its last frame. */
  fun onUpdateAudioFrameRelease() {
    decoder?.release()
    decoder = null
  }

  override fun onRelease() {
    onUpdateAudioFrameRelease()
    surface?.release()
    surfaceTexture?.release()
    surface = null
    surfaceTexture = null
    frameTimeInNano = -1L
    super.onRelease()
  }
}
