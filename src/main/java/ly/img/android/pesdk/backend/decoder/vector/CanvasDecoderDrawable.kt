/*
 * Base for content drawn onto a Canvas: it looks up its StateHandler from a Context, then lazily
 * reads AssetConfig and caches the size a subclass computes.
 */
package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Canvas
import app.state.events.StateHandlerOwner
import size.ImageSize
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class CanvasDecoderDrawable(val context: Context? = null) : StateHandlerOwner {
    override lateinit var stateHandler: StateHandler

    init {
        if (context != null) {
            try {
                // A failure is printed, not rethrown; stateHandler then stays unset and must be
                // assigned before assets is first read.
                this.stateHandler = StateHandler.findInViewContext(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    protected val assets: AssetConfig by lazy {
        stateHandler.getStateByKey(AssetConfig::class.java)
    }

    /**
     * calculateSize runs once, on first read, and its result is kept afterwards.
     */
    val size: ImageSize by lazy {
        calculateSize()
    }

    abstract fun draw(canvas: Canvas)
    abstract fun calculateSize(): ImageSize
}
