package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.opengl.GLES20
import androidx.annotation.Keep
import gltexture.GLTexture
import gltexture.GifTexture
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import render.RenderRequest

/**
 * This layer is responsible for rendering a GIF sticker.
 *
 * It loads the [GifTexture] in a [GifLoadTask] and, as long as the sticker is a GIF, uses it instead of the
 * underlying [ImageStickerLayer.glTexture].
 *
 * This will only work for stickers whose image format is GIF.
 *
 * @see ImageStickerLayer
 * @see GifTexture
 */
@Keep
open class AnimatedStickerGlLayer(stateHandler: StateHandler, settings: ImageStickerLayerSettings) :
    ImageStickerLayer(stateHandler, settings) {

    /**
     * The gif texture to render on screen every frame when [isGif] is true
     */
    var gifTexture: GifTexture? = null

    /**
     * Is the sticker a Gif
     */
    private var isGif: Boolean = false

    /**
     * Loads the GIF in the background
     */
    private val loadGifTask: GifLoadTask =
        GifLoadTask(AnimatedStickerGlLayer::class.java.simpleName.plus(System.identityHashCode(null)), settings)

    /**
     * Provides the current presentation time and play state for the GIF.
     */
    private val videoState by lazy { this.stateHandler.getStateModel(VideoState::class.java) }


    /**
     * Checks whether the current sticker is a GIF file.
     */
    private fun checkType() {
        // Recomputed on every GL setup and on every load task run, so a sticker swapped to or from
        // a GIF is picked up. The GL setup and the load task may then downgrade it to false when
        // the stream cannot be opened.
        isGif = settings.activeSticker.stickerSource.imageFormat == ImageFileFormat.GIF
    }

    override fun afterGlSetupDone() {
        if (isGif) {
            refreshSync()
        } else {
            super.afterGlSetupDone()
        }
    }

    /**
     * Return the [GifTexture] if [isGif] is true else the super classes [ImageStickerLayer.glTexture]
     */
    override var glTexture: GLTexture
        // When the sticker is a GIF but the texture has not been created yet, this falls back to
        // the static texture instead of returning null.
        get() = (if (isGif) gifTexture else null)
            ?: super.glTexture
        set(value) {
            super.glTexture = value
        }

    /**
     * Init the GL Thread stuff. It create a new [GifTexture] and setup it´s sprite settings.
     */
    override fun glSetup(): Boolean {
        // The super setup runs first so the base texture exists. The GIF path is only taken when
        // that setup succeeded.
        val glSetup = super.glSetup()
        checkType()
        if (isGif && glSetup) {
            val gifStream = try {
                settings.activeSticker.stickerSource.rawStream
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (gifStream != null) {
                val gifTexture = GifTexture()
                gifTexture.setFilter(GLES20.GL_LINEAR)
                gifTexture.loadGif(gifStream)
                // The sprite size is the size of the GIF's image.
                spriteWidth = gifTexture.imageWidth
                spriteHeight = gifTexture.imageHeight
                this.gifTexture = gifTexture
            } else {
                isGif = false
            }
            // Both flags are set even when the stream was missing, so the layer leaves its loading
            // state either way.
            isCacheLoading = false
            isInitialTextureRendered = true
        }
        return glSetup
    }

    /**
     * Update the gif texture before the actual draw call.
     *
     * @see GifTexture.seekTo
     */
    override fun onDrawLayer(requested: RenderRequest) {
        if (isGif) {
            // A negative presentation time is clamped to 0. Division by 1,000 turns
            // microseconds into the milliseconds seekTo takes, so 2,500,000 µs seeks to 2500.
            val currentTimeInUs = (videoState.presentationTime / 1000L).coerceAtLeast(0L)
            gifTexture?.seekTo(currentTimeInUs / 1000L, !videoState.isPlaying)
        }
        super.onDrawLayer(requested)
    }

    /**
     * If it´s a [GifTexture] call [GifLoadTask.run] else call the super class instead.
     *
     * @see GifLoadTask.run
     */
    override fun refreshSync(): Boolean {
        return if (isGif) {
            // This runs the load task on the calling thread rather than in the background.
            loadGifTask.run()
            true
        } else {
            super.refreshSync()
        }
    }

    /**
     * Runs the [GifLoadTask] in the background.
     *
     * @see GifLoadTask.run
     */
    @SuppressLint("WrongThread")
    override fun refresh() {
        // This always goes through the task, which falls back to the super refresh itself when the
        // sticker is not a GIF.
        loadGifTask.start()
    }

    /**
     * Responsible for loading GIFs in a [ThreadUtils.BackgroundTask] to not block the UI.
     * Use [refreshSync] for loading the Gif sync.
     *
     * @see ThreadUtils.BackgroundTask
     */
    private inner class GifLoadTask(name: String, private val settings: ImageStickerLayerSettings) :
        ThreadUtils.BackgroundTask(name) {
        override fun run() {
            checkType()
            if (isGif) {
                // Before GL setup there is no texture to reload into, so the run does nothing.
                // glSetup performs the first load.
                if (isSetupDone()) {
                    val gifTexture = this@AnimatedStickerGlLayer.gifTexture
                    val gifStream = try {
                        settings.activeSticker.stickerSource.rawStream
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (gifStream != null && gifTexture != null) {
                        gifTexture.loadGif(gifStream)
                        spriteWidth = gifTexture.imageWidth
                        spriteHeight = gifTexture.imageHeight
                    } else {
                        // Without a stream or texture the layer stops treating the sticker as a
                        // GIF and refreshes it as a static image.
                        isGif = false
                        super@AnimatedStickerGlLayer.refresh()
                    }
                }
            } else {
                super@AnimatedStickerGlLayer.refresh()
            }
        }
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
