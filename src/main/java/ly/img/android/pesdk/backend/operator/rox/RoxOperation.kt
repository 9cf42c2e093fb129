/*
 * Each operation is one link in two chains, one for preview and one for export, held by next/prev
 * references. Rendering starts at the chain's last operation. Each operation gets its input by
 * rendering the operation before it, which recurses back toward the start of the chain. Preview
 * results can be cached per operation together with a copy of the request that produced them.
 * flagAsDirty and isDirtyFor decide when to render again. On the first render, and again after
 * onRelease, every SetupInit value is created and then setup() runs, before any doOperation.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log
import license.AppContext
import gltexture.GLTexture
import ly.img.android.opengl.canvas.GlContextHandle
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.MutableRequest
import rendering.OperationCache
import rendering.RenderAnswer
import render.RenderRequest
import rendering.RenderResult
import rendering.RequestInput
import app.state.events.StateHandlerOwner
import kotlin.math.max
import kotlin.reflect.KProperty

abstract class RoxOperation protected constructor() : GlContextHandle(), StateHandlerOwner {

    interface OperationCallback {

        fun onDirtied(operator: RoxOperation)

    }

    private var callback: OperationCallback? = null

    protected val uiDensity = AppContext.getAppResources().displayMetrics.density

    /** Caching is only possible if every previous operation can cache as well (the first has none). */
    protected var canCache = true
        get() = field && prevOperation?.canCache ?: true
    protected var isDirty = true
    protected var needSetup = true
        private set


    protected var cache = OperationCache.obtain()
    protected var cachedRequest = MutableRequest.obtain()

    /**
     * Only sets the flag and notifies the callback. The flag is cleared the next time render
     * decides to run doOperation.
     */
    open fun flagAsDirty() {
        isDirty = true
        callback?.onDirtied(this)
    }

    protected open fun isDirtyFor(requested: RenderRequest): Boolean {
        // Any one condition forces a new render. An export request (isPreview false) is always
        // dirty. A changed request is dirty too. Because of the recursion, a dirty preview
        // predecessor makes this operation dirty as well.
        return !canCache || isDirty || !requested.isPreview || cache.isEmpty() || cachedRequest != requested || prevOperation?.isDirtyFor(requested) ?: false
    }

    protected abstract fun doOperation(requested: RenderRequest, result: RenderResult)

    override lateinit var stateHandler: StateHandler

    protected abstract fun setup()

    protected abstract val estimatedMemoryConsumptionFactor: Float

    protected fun hasPrevOperation(isExport: Boolean): Boolean {
        // The export link is checked only when isExport is true, and the preview link only when it
        // is false.
        return !isExport && prevOperation != null || isExport && prevExportOperation != null
    }

    protected val necessaryMemory: Float
        get() {
            var output = 0f

            var operation: RoxOperation? = this
            while (operation != null) {
                output = max(output, operation.estimatedMemoryConsumptionFactor)
                operation = operation.prevOperation

            }

            return output
        }


    var isHeadlessRendered: Boolean = false

    /** Renders from the end of the preview or export chain, or this operation if it is the last one. */
    fun render(isPreview: Boolean) {
        // If an operation follows this one in the requested mode, rendering is handed to the
        // chain's last operation. Otherwise this operation renders itself, and both the pooled
        // result and the pooled request are recycled.
        if ((if (isPreview) nextOperation else nextExportOperation) != null) {
            if (isPreview) {
                last().render(true)
            } else {
                lastAtExport().render(false)
            }
        } else {
            val request = MutableRequest.obtain()
            request.isPreview = isPreview
            render(request).recycle()
            request.recycle()
        }
    }

    private val sourceTextureId = -1

    protected open fun render(requested: RenderRequest): RenderResult {

        // The SetupInit values are initialized before setup(), so setup() can read them.
        if (needSetup) {
            needSetup = false
            setupBlocks.forEach {
                it.initialize()
            }
            setup()
        }

        // A fresh pooled result is returned every time. On a cache hit it is filled from the
        // cache, so the cache itself is never handed out.
        return OperationCache.obtain().also {
            if (isDirtyFor(requested)) {
                // The flag is cleared before doOperation. If doOperation calls flagAsDirty, the
                // operation stays dirty for the next render.
                isDirty = false

                doOperation(requested, it)

                // Only preview results are cached, which matches isDirtyFor treating every
                // non-preview request as dirty.
                if (canCache && requested.isPreview) {
                    cache.update(it)
                    cachedRequest.update(requested)
                }

            } else {
                it.update(cache)
            }

        }

    }

    protected open fun requestSourceAnswer(requestI: RequestInput): RenderAnswer {
        val d = requestI.request
        // The request's mode picks the predecessor. A missing predecessor leaves f null.
        val f = if (d.isPreview) {
            prevOperation
        } else {
            prevExportOperation
        }?.render(d)?.answer
        return if (f == null) {
            Log.e(
                "Error",
                "Missing previous operation for \"${this@RoxOperation.javaClass.simpleName}\"," +
                    " please specify a start operation e.g. a loader or a content generator"
            )

            // When the chosen predecessor is missing, the error is logged and the preview
            // predecessor is rendered instead, even for an export request.
            prevOperation!!.render(d).answer

        } else {
            f
        }
    }

    open fun requestSourceAsBitmap(requestI: RequestInput): Bitmap? {
        // The answer is recycled after the bitmap is read, so the caller keeps only the bitmap.
        val answer = requestSourceAnswer(requestI)
        val bitmap = answer.bitmap
        answer.recycle()
        return bitmap
    }

    open fun requestSourceAsTexture(requestI: RequestInput): GLTexture {
        val answer = requestSourceAnswer(requestI)
        val texture = answer.texture
        answer.recycle()
        return texture
    }

    open fun requestSourceAsTextureIfDone(requestI: RequestInput): GLTexture? {
        val answer = requestSourceAnswer(requestI)
        // Returns null while the answer is not done, but still recycles it.
        val texture = if (answer.isDone) {
            answer.texture
        } else {
            null
        }
        answer.recycle()
        return texture
    }

    open fun requestSourceAsTextureOrNull(requestI: RequestInput): GLTexture? {
        val answer = requestSourceAnswer(requestI)
        // Returns null only for the None answer type. Otherwise the texture is returned even when
        // the answer is not done.
        val texture = if (answer.answerType != RenderAnswer.AnswerType.None) {
            answer.texture
        } else {
            null
        }
        answer.recycle()
        return texture
    }

    fun requestSourceAsTexture(dependOn: RenderRequest, block: RequestInput.() -> Unit): GLTexture {
        // The block changes a pooled copy of dependOn, so dependOn itself stays untouched. The
        // copy is recycled once the texture is obtained.
        val request = MutableRequest.obtain(dependOn)
        block(request)
        val texture = requestSourceAsTexture(request)
        request.recycle()
        return texture
    }

    /** Marks a setup value that has not been initialized yet. */
    object Uninitialized

    private val setupBlocks = mutableListOf<SetupInit<*>>()

    open fun onOperatorReleased() {

    }

    /** Value that is created by [initializer] each time the operation is set up. */
    protected inner class SetupInit<T : Any>(private val initializer: () -> T) {
        /**
         * Holds the sentinel until initialize runs during setup.
         */
        private var currentValue: Any? = Uninitialized

        init {
            // Registering here lets render re-create the value on every setup, including after
            // onRelease.
            setupBlocks.add(this)
        }

        @Suppress("UNCHECKED_CAST")
        val value: T get() = currentValue as T

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return value
        }

        fun initialize() {
            currentValue = initializer()
        }

        override fun toString() = value.toString()
    }

    override fun onRelease() {
        // Both flags are reset so the next render runs setup again and skips the cache.
        needSetup = true
        isDirty = true
    }

    fun setCallback(callback: OperationCallback) {
        this.callback = callback
    }

    var nextOperation: RoxOperation? = null
        set(value) {
            if (value != null) {
                value.prevOperation = this
            }

            field = value
        }
    var nextExportOperation: RoxOperation? = null
        set(value) {
            if (value != null) {
                value.prevExportOperation = this
            }
            field = value
        }

    private var prevOperation: RoxOperation? = null
    private var prevExportOperation: RoxOperation? = null

    fun last(): RoxOperation {
        // Follows nextOperation recursively and returns this when nothing follows.
        return nextOperation?.last() ?: this
    }

    fun lastAtExport(): RoxOperation {
        return nextExportOperation?.lastAtExport() ?: this
    }

    fun sourceTextureAsRequested(dependOn: RenderRequest): GLTexture {
        // Renders the source for a pooled copy of dependOn and recycles the copy afterwards.
        val request = MutableRequest.obtain(dependOn)
        val texture = requestSourceAsTexture(request)
        request.recycle()
        return texture
    }

    protected fun sourceTextureAsRequestedOrNull(dependOn: RenderRequest): GLTexture? {
        // With no predecessor for the request's mode, returns null without rendering or logging.
        return if (hasPrevOperation(!dependOn.isPreview)) {
            val request = MutableRequest.obtain(dependOn)
            val texture = requestSourceAsTextureOrNull(request)
            request.recycle()
            texture
        } else {
            null
        }
    }

    override fun toString(): String {
        return "RoxOperation{" +
            "id=${this::class.java.name}" +
            '}'
    }

}
