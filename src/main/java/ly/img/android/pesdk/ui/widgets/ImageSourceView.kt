/*
 * An ImageView that shows bitmaps, drawables and resource ids directly, and ImageSource objects
 * that may need decoding off the main thread. Each request becomes a ContentDescriptor with a
 * sequential id. Direct content is shown at once, while a source that needs decoding is stored in
 * pendingContent and the SourceLoader is signalled. The loader reads pendingContent on the main
 * thread, decodes it at a computed size and hands back a descriptor with the same id.
 * setContentFromWorker shows that result only if the id is still pending; otherwise it signals the
 * loader again. While attached, the view registers with the ProviderState of the surrounding
 * StateHandler.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import size.ImageSize
import license.AppContext
import license.SettingsHolder
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ImageUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ThreadUtils.BackgroundTask

open class ImageSourceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
    ) : AppCompatImageView(context, attrs, defStyleAttr), ProviderState.Listener
{
    // Assigned in init, with this view as its target.
    private val loader: BackgroundTask
    // Compared against SettingsHolder.PESDK to decide whether GIF sources stay animated.
    private var renderMode: SettingsHolder = SettingsHolder.fromContext(context)
    // Advanced by each new ContentDescriptor that takes the default id, so a later request gets a
    // higher id.
    private var contentCounter = 0

    // The source receives this view's context before it is wrapped.
    fun setImageSource(source: ImageSource?) {
        source?.setContext(context)
        setContent(ContentDescriptor(imageSource = source))
    }

    // Volatile, so writes made on one thread are seen by others.
    @Volatile
    private var pendingContent: ContentDescriptor? = null
    @Volatile
    private var currentContent: ContentDescriptor? = null
    // Null when no StateHandler is found in the view's context, which makes the listener
    // registration below do nothing.
    val stateHandler = try {
        StateHandler.findInViewContext(context)
    } catch (e: StateHandler.StateHandlerException) {
        null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateHandler?.getState(ProviderState::class)?.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler?.getState(ProviderState::class)?.removeListener(this)
    }

    override fun setImageResource(resId: Int) {
        setContent(ContentDescriptor(resourceId = resId))
    }

    override fun setImageDrawable(drawable: Drawable?) {
        setContent(ContentDescriptor(drawable = drawable))
    }

    override fun setImageBitmap(bm: Bitmap?) {
        setContent(ContentDescriptor(bitmap = bm))
    }

    // Checks in order: bitmap, then resource id, then drawable, then a null source that clears the
    // image, then a source that differs from the current one. Every direct branch clears
    // pendingContent, which makes a decode still in flight stale. Setting the same source again
    // changes nothing on screen.
    private fun setContent(content: ContentDescriptor) {
        if (content.bitmap != null) {
            pendingContent = null
            super.setImageBitmap(content.bitmap)
        } else if (content.resourceId != 0) {
            pendingContent = null
            super.setImageResource(content.resourceId)
        } else if (content.drawable != null) {
            pendingContent = null
            super.setImageDrawable(content.drawable)
        } else if (content.imageSource == null) {
            pendingContent = null
            super.setImageDrawable(null)
        } else if (content.imageSource != null
                && content.imageSource != currentContent?.imageSource) {
            // A static source with a resource id is shown directly and skips the loader.
            if (content.isRequiresDecoding) {
                pendingContent = content
                // With lazyUpdate set, the old image stays visible until decoding finishes.
                if (!lazyUpdate) {
                    super.setImageDrawable(null)
                }
                // The loader, when it runs, works on whatever pendingContent holds at that moment,
                // so a quick run of requests still decodes only the latest.
                loader.invalidate()
            } else {
                pendingContent = null
                super.setImageResource(content.imageSource.resourceId)
            }
        }
        // Recorded even when nothing visible changed, so it becomes the reference for the
        // same-source check.
        currentContent = content
    }

    private fun setContentFromWorker(
        content: ContentDescriptor
    ) {
        // Runs on the main thread while the worker waits. A result whose id is no longer pending
        // is dropped, and the loader is signalled again if newer content is waiting.
        ThreadUtils.runOnMainThreadSync {
            if (pendingContent?.id == content.id) {
                setContent(content)
            } else if (pendingContent != null) {
                loader.invalidate()
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    private inner class ContentDescriptor(
        val id: Int = contentCounter++,
        val resourceId: Int = 0,
        val bitmap: Bitmap? = null,
        val drawable: Drawable? = null,
        val imageSource: ImageSource? = null
    ) {
        /**
         * Decoding is needed when the source has no resource id or is not a static image.
         */
        val isRequiresDecoding: Boolean =
            imageSource != null && (!imageSource.hasResourceId() || !imageSource.isStaticImage)
        /**
         * Captured when the descriptor is built, so a later change of scaleType does not affect
         * it.
         */
        private val scaled: Boolean = scaleType != ImageView.ScaleType.CENTER

        private var viewSize = ImageSize(0, 0)

        /**
         * Cached once non-zero. Before layout, the size is read again on the main thread and may
         * still be 0 x 0.
         */
        private fun computeViewSize(): ImageSize {
            if (viewSize.isZero()) {
                val w = width
                val h = height
                if (w > 0 && h > 0) viewSize =
                    ImageSize(w, h) else ThreadUtils.runOnMainThreadSync { viewSize = ImageSize(width, height) }
            }
            return viewSize
        }

        private var contentSize: ImageSize = ImageSize(0, 0)
        /**
         * Scaled views use the view size; otherwise the size comes from the bitmap, the drawable,
         * the resource or the source, in that order, with 1 x 1 as the last fallback. A zero
         * result is not cached and is computed again on the next call.
         */
        fun getContentSize(): ImageSize {
            if (contentSize.isZero()) {
                contentSize = if (scaled)
                    computeViewSize()
                else if (bitmap != null) {
                    ImageSize(bitmap)
                } else if (drawable != null) {
                    // Each axis falls back to the view size when the drawable reports no intrinsic
                    // size.
                    ImageSize(
                        if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else computeViewSize().width, if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else computeViewSize().height
                    )
                } else if (resourceId != 0) {
                    val wh = ImageUtils.getImageSize(AppContext.getAppContext(), resourceId)
                    ImageSize(wh[0], wh[1])
                } else imageSource?.getSize() ?: ImageSize(1, 1)
            }

            return contentSize
        }
    }

    private class SourceLoader(tag: String, private val view: ImageSourceView) :
        BackgroundTask(tag) {
        override fun run() {
            val content = ThreadUtils.runOnMainThreadSync { view.pendingContent } ?: return
            val source = content.imageSource ?: return
            val size = content.getContentSize()

            // A zero size returns the same content, which setContent treats as the current source,
            // so it stays pending until onSizeChanged reports a first real size.
            val newContent = if (size.isZero()) content
            else if (animateGifs && view.renderMode != SettingsHolder.PESDK
                && source.getImageFormat() == ImageFileFormat.GIF
            )
                // GIFs stay animated only when animateGifs is on and the render mode is not PESDK.
                view.ContentDescriptor(id = content.id, drawable = source.getDrawable(), imageSource = source)
            else if (source.isStateful)
                view.ContentDescriptor(
                    id = content.id,
                    drawable = source.createStateListDrawable(size),
                    imageSource = source
                )
            else
                view.ContentDescriptor(
                    id = content.id,
                    bitmap = source.getBitmap(size.width, size.height, true, view.drawableState),
                    imageSource = source
                )
            // Keeps the original id, so setContentFromWorker can tell whether the result is still
            // wanted.
            view.setContentFromWorker(newContent)
        }
    }

    // When true, a pending decode leaves the previous image on screen instead of clearing it.
    var lazyUpdate = false

    companion object {
        /**
         * Shared by every instance.
         */
        @JvmField
        var animateGifs = true
    }

    // The tag includes this view's identity hash, so each view's loader gets its own tag.
    init {
        // identityHashCode(null) is always 0
        loader = SourceLoader(
            "ImageSourceView-SourceLoader" + System.identityHashCode(this) + System.identityHashCode(
                null
            ), this
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only the first change from unsized to sized signals the loader, so pending content that
        // got a zero size is decoded again with real dimensions.
        if (oldw <= 0 && oldh <= 0 && w > 0 && h > 0) {
            if (pendingContent != null) loader.invalidate()
        }
    }
}
