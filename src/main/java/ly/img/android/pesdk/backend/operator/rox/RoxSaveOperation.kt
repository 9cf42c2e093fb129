/*
 * Runs an export one chunk per render pass, using a saver created at the start of the export, and
 * shows each frame the saver returns in the preview. When no export is running, it passes the
 * source through at full stage size. The companion keeps process-wide counters for background
 * encodings and low-priority requests, and doOperation reads them on every chunk to set the
 * saver's priority. The saver is kept in EditorSaveState.savingFile across passes until it reports
 * isFinished; then it is cleared and the export lock taken on the first pass is released. After a
 * context loss, the saver is told about the new GL context before it does more work.
 */
package ly.img.android.pesdk.backend.operator.rox

import androidx.annotation.Keep
import constant.ExportFormat
import app.geometry.MultiRect
import app.geometry.PoolKey
import glprogram.GlProgramShapeDraw
import gltexture.GLTexture
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverPNG
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo
import ly.img.android.pesdk.utils.ThreadUtils
import render.MutableRequest
import render.RenderRequest
import java.util.concurrent.atomic.AtomicInteger

@Keep
/** @suppress */
open class RoxSaveOperation : RoxGlOperation() {
    companion object {
        /**
         * Counts pending low-priority requests. A saver goes low priority only while this counter
         * and backgroundTaskCount are both above zero and the editor is not resumed.
         */
        private val instancedForceLowPriority = AtomicInteger()
        /**
         * Counts running background encodings; each acquireBackgroundEncoding call needs one
         * matching releaseBackgroundEncoding call to bring it back down.
         */
        private val backgroundTaskCount = AtomicInteger()

        @JvmStatic
        fun acquireBackgroundEncoding() {
            backgroundTaskCount.incrementAndGet()
        }

        @JvmStatic
        fun acquireLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.incrementAndGet()
        }

        @JvmStatic
        fun backgroundEncodingIsRunning(): Boolean {
            return backgroundTaskCount.get() > 0
        }

        @JvmStatic
        fun releaseBackgroundEncoding() {
            backgroundTaskCount.decrementAndGet()
        }

        @JvmStatic
        fun releaseLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.decrementAndGet()
        }

        /**
         * Makes release and prepare add or remove at most one low-priority request. For example,
         * calling release twice and then prepare once leaves the counter where it started.
         */
        private val editorPaused = java.util.concurrent.atomic.AtomicBoolean()

        /** The editor is paused: an export that runs on meanwhile encodes at low priority. */
        @JvmStatic
        fun release() {
            if (editorPaused.compareAndSet(false, true)) acquireLowPriorityBackgroundEncoding()
        }

        /** The editor is in front again: its exports encode at normal priority. */
        @JvmStatic
        fun prepare() {
            if (editorPaused.compareAndSet(true, false)) releaseLowPriorityBackgroundEncoding()
        }
    }

    private val loadState by lazy { stateHandler.getState(LoadState::class.java) }
    private val showState by lazy { stateHandler.getState(EditorShowState::class.java) }
    private val saveState by lazy { stateHandler.getState(EditorSaveState::class.java) }
    private val saveSettings by lazy { stateHandler.getState(SaveSettings::class.java) }
    private val editorSaveState by lazy { stateHandler.getState(EditorSaveState::class.java) }

    private var contextLost = false

    private var isStarted = false

    /** @suppress */
    private val screenShape: GlRect by SetupInit(::GlRect)
    private val drawToScreenProgram: GlProgramShapeDraw by SetupInit(::GlProgramShapeDraw)

    private fun initSaver() {
        // A saver that is already stored is reused, so the body runs once per export.
        if (saveState.savingFile == null) {
            val saveState = this.saveState
            val saver: AbstractRoxSaver = when {
                loadState.sourceType == LoadState.SourceType.VIDEO -> {
                    try {
                        // The video saver is built by reflection; if that throws, a PNG saver is
                        // used instead.
                        RoxSaverVideo::class.java.getConstructor(RoxSaveOperation::class.java).newInstance(this) as AbstractRoxSaver
                    } catch (e: Exception) {
                        RoxSaverPNG(this)
                    }
                }
                else -> {
                    when (editorSaveState.exportFormat) {
                        ExportFormat.IMAGE_JPEG -> RoxSaverJPEG(this)
                        ExportFormat.IMAGE_PNG -> RoxSaverPNG(this)
                        else -> {
                            // For a non-video source, any format other than JPEG or PNG throws
                            // here; doOperation catches this, undoes its start steps and rethrows
                            // it.
                            throw RuntimeException("Can not save unknown format")
                        }
                    }
                }
            }
            saveState.savingFile = saver
        }
    }

    override var estimatedMemoryConsumptionFactor = 0.0f

    override fun onRelease() {
        super.onRelease()
        // The next doOperation sees this flag and calls onGlContextCreated on the saver before any
        // further chunk.
        this.contextLost = true
    }

    override fun onRebound() {
        super.onRebound()
    }

    override fun glSetup() = true

    /** @suppress */
    override fun doOperation(requested: RenderRequest): GLTexture? {
        if (contextLost) {
            contextLost = false
            saveState.savingFile?.onGlContextCreated()
        }

        if (editorSaveState.exportRunning) {

            // These steps run once, on the first pass of an export: the export lock is taken
            // unless rendering is headless, and the saver is created.
            if (!isStarted) {
                isStarted = true
                if (!isHeadlessRendered) {
                    ThreadUtils.acquireExportLock()
                }
                try {
                    initSaver()
                } catch (e: Throwable) {
                    // If saver creation fails, isStarted is reset and the lock is released, so the
                    // lock stays balanced and a later pass can start the export again.
                    isStarted = false
                    if (!isHeadlessRendered) {
                        ThreadUtils.releaseExportLock()
                    }
                    throw e
                }
            }

            val saver = saveState.savingFile ?: throw RuntimeException("Export Saver lost")

            // Priority is decided again before every chunk. A resumed editor always gets normal
            // priority. Otherwise the saver goes low only when both counters are positive; for
            // example, one background encoding plus one paused editor gives low priority.
            saver.isLowPriority = when {
                showState.isResumed() -> false
                instancedForceLowPriority.get() > 0 && backgroundTaskCount.get() > 0 -> true
                else -> false
            }

            // A non-null result is a frame to show in the preview.
            val gpuFrameTemp = saver.doAChunkOfWork()

            // Display result in Preview
            gpuFrameTemp?.also {
                showTextureInPreview(it)
            }

            // On finish, the export file is notified, the export is marked finished, the lock is
            // released, and savingFile is cleared so the next export builds a fresh saver.
            if (saver.isFinished) {
                saveSettings.exportFile?.notifyExportSaved()
                editorSaveState.exportFinished()
                if (isStarted) {
                    isStarted = false
                    if (!isHeadlessRendered) {
                        ThreadUtils.releaseExportLock()
                    }
                }

                saveState.savingFile = null
            } else {
                // While the saver is not finished, the operation is flagged dirty so that further
                // passes run the remaining chunks.
                flagAsDirty()
            }
            // During an export nothing is passed on: the result is always null.
            return null
        } else {

            // Without an export, the request is copied with its transformation kept and its region
            // set to the whole stage; a 1080x1920 stage asks for the rect 0,0,1080,1920. The copy
            // is recycled once the source texture has been obtained.
            return MutableRequest.obtainFrom(requested).also {
                it.breakTransformation = false
                it.region = MultiRect.obtainFromInts(0, 0, showState.getSizeWidth(), showState.getSizeHeight())
            }.let { requestSourceAsTexture(it).also { _ -> it.recycle() } }
        }
    }

    /** @suppress */
    protected fun showTextureInPreview(texture: GLTexture, cropRect: MultiRect? = null) {
        // Display result in Preview
        if (showState.previewView != null) {
            // Without a given area, the crop area is fitted centered into the stage
            if (cropRect == null) {
                // Both the crop rect and the fitted rect are tracked in this pool and recycled
                // together once screenShape has taken the geometry.
                val pool = PoolKey.obtain()
                val sourceRect = showState.computeCropRect()
                pool.recyclables().add(sourceRect)
                pool.track(sourceRect)
                screenShape.set(
                    MultiRect.fitInto(sourceRect.width.toDouble(), sourceRect.height.toDouble(), showState.getSizeWidth().toDouble(), showState.getSizeHeight().toDouble()).also {
                        pool.recyclables().add(it)
                        pool.track(it)
                        it.flipVertical()
                    }
                )
                pool.recycle()
            }
            // The shape is enabled with the program, the texture is bound, and then the shape is
            // drawn and disabled in that order.
            screenShape.enable(drawToScreenProgram)
            drawToScreenProgram.texture(texture)
            screenShape.draw()
            screenShape.disable()
        }
    }
}
