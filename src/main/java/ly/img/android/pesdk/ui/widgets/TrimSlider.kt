/*
 * Draws a video timeline and edits a time range on it: frames tiled along a bar, the area outside
 * the range dimmed, two thumbs at its ends, a play head and optional time labels. Times map
 * linearly to x between barLeft and barRight across the window from minVisibleTimeInNano to
 * maxVisibleTime. timeToX is used for drawing, and xToTime turns touches back into times. Every
 * read and write of the range and the play head goes through the replaceable function properties,
 * whose defaults fetch the states anew from the StateHandler on each access. Frames are fetched on
 * the worker thread and handed back on the main thread through frameCache.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import app.state.events.StateHandlerHolder
import composition.VideoPart
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateModel
import ly.img.android.pesdk.backend.views.abstracts.UiBaseView
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeUtils
import ly.img.android.pesdk.utils.clamp
import ov.ThemeKeys

/**
 * The video's timeline: its frames, the selected range between a start and an end thumb, and the
 * current time. The times are read and written through the get and set functions below, by default
 * those of the [TrimSettings] and the [VideoState]; a subclass points them at other settings.
 */
open class TrimSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UiBaseView(context, attrs, defStyleAttr), StateHandlerHolder {

    /**
     * A fresh handler in the layout editor preview; otherwise the one found through the view's
     * context.
     */
    final override val stateHandler: StateHandler =
        if (isInEditMode) StateHandler(context) else StateHandler.findInViewContext(context)

    private val videoCompositionLookup = VideoCompositionLookup(this)
    private val trimSettingsLookup = TrimSettingsLookup(this)
    private val videoStateLookup = VideoStateLookup(this)
    private val loadStateLookup = LoadStateLookup(this)
    /**
     * Each access calls its lookup again, so the current state object is fetched every time rather
     * than kept.
     */
    private val videoComposition get() = videoCompositionLookup() as VideoCompositionSettings
    private val trimSettings get() = trimSettingsLookup() as TrimSettings
    private val videoState get() = videoStateLookup() as VideoState
    private val loadState get() = loadStateLookup() as LoadState

    /** Whether the setters keep the range inside the visible times and the trim's minimum and maximum duration. */
    var checkLimits = true

    /** Whether the thumbs and the range can be dragged; a touch seeks otherwise. */
    var controlsEnabled = true
        set(value) {
            field = value
            // Redraws because the thumb colour depends on this flag.
            invalidate()
        }

    val themeReader = ThemeReader(attrs)

    /** The times at the left and right edge; a negative end is the end of the video. */
    var minVisibleTimeInNano = 0L
    var maxVisibleTimeInNano = -1L

    /**
     * Replacing these redirects the drawing, the setters below and the touch handling; by default
     * the range lives in the trim settings and seeking goes to the video state.
     */
    var getStartTimeInNanoseconds: () -> Long = { trimSettings.startTimeInNano }
    var setStartTimeInNanoseconds: (Long) -> Unit = { trimSettings.startTime = it }
    var getEndTimeInNanoseconds: () -> Long = { trimSettings.endTimeInNano }
    var setEndTimeInNanoseconds: (Long) -> Unit = { trimSettings.endTime = it }
    var setStartAndDuration: (Long, Long) -> Unit = { start, duration ->
        trimSettings.startTime = start
        trimSettings.endTime = start + duration
    }
    var getCurrentTimeInNanoseconds: () -> Long = { videoState.time }
    var setCurrentTimeInNanoseconds: (Long) -> Unit = { videoState.seekTimeInNano = it }

    /** Called when a thumb is let go. */
    var onSeekDone: (DraggingThumb) -> Unit = NoOpListener

    var startTimeInNanoseconds: Long
        get() = getStartTimeInNanoseconds()
        set(value) {
            // Start is kept between the later of minVisibleTimeInNano and end minus the maximum
            // duration, and end minus the minimum duration. Example: end 10 s, minimum 1 s,
            // maximum 5 s and a window from 0 allow 5 s to 9 s, so 2 s becomes 5 s. End does not
            // move.
            val end = endTimeInNanoseconds
            setStartTimeInNanoseconds(if (checkLimits) {
                value.clamp(MathUtils.max(minVisibleTimeInNano, end - trimSettings.maximumDuration), end - trimSettings.minimumDuration)
            } else value)
        }

    var endTimeInNanoseconds: Long
        get() = getEndTimeInNanoseconds()
        set(value) {
            val start = startTimeInNanoseconds
            setEndTimeInNanoseconds(if (checkLimits) {
                // The upper bound is maxVisibleTime when the maximum duration would reach past it,
                // and start plus the maximum duration otherwise. Example: start 2 s and window end
                // 10 s give 7 s for a 5 s maximum and 10 s for a 20 s maximum.
                val maxEnd = if (trimSettings.maximumDuration > maxVisibleTime - start) maxVisibleTime else start + trimSettings.maximumDuration
                value.clamp(start + trimSettings.minimumDuration, maxEnd)
            } else value)
        }

    var currentTimeInNanoseconds: Long
        get() = getCurrentTimeInNanoseconds()
        set(value) = setCurrentTimeInNanoseconds(value)

    /** The part of the composition that is edited alone, if any. */
    val selectedVideo: VideoPart? get() = videoState.video

    /** The duration of one frame of the loaded video (30 fps where the rate is unknown). */
    val singleFrameDuration: Long
        get() = (1_000_000_000.0 / (loadState.videoSource?.fetchFormatInfo()?.frameRate?.takeIf { it > 0 } ?: 30.0)).toLong()

    /**
     * A negative maxVisibleTimeInNano means the video's full duration; the window is kept at least
     * 1 ns wide, so timeToX and xToTime always have a nonzero span.
     */
    private val maxVisibleTime
        get() = (if (maxVisibleTimeInNano >= 0) maxVisibleTimeInNano else videoState.durationInNano)
            .coerceAtLeast(minVisibleTimeInNano + 1)

    /**
     * Shared by all drawing; each part sets its colour before it draws.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.textSize = 12 * uiDensity }
    private val rect = RectF()
    /**
     * Also the inset of the bar at each side and the reach of a thumb's touch target.
     */
    private val thumbWidth = 12 * uiDensity

    /** The frames along the bar, by tile index; null while a frame is fetched. */
    private val frameCache = HashMap<Int, Bitmap?>()

    private var draggingThumb: DraggingThumb? = null
    /**
     * Set on ACTION_DOWN when the range itself is grabbed: the distance from the range start to
     * the touch, kept while dragging.
     */
    private var moveOffset: Long? = null

    open fun formatTime(timeInNanoseconds: Long): String =
        TimeUtils.formatDuration(timeInNanoseconds, TimeUnit.NANOSECONDS)

    /** Drops the frames, after the videos or their times changed. */
    fun cleanupFrameCache() {
        // Clearing also removes the null placeholders, so frames still being fetched are dropped
        // when they arrive instead of stored.
        frameCache.clear()
        invalidate()
    }

    fun invalidateView() = postInvalidate()

    private val barLeft get() = paddingLeft + thumbWidth
    private val barRight get() = width - paddingRight - thumbWidth

    /**
     * Example with a width of 500 px, no padding and thumbWidth 12: the bar runs from 12 to 488,
     * so in a 0 to 10 s window, 5 s lands at 12 + 476 × 0.5 = 250.
     */
    private fun timeToX(time: Long): Float =
        barLeft + (barRight - barLeft) * (time - minVisibleTimeInNano).toFloat() / (maxVisibleTime - minVisibleTimeInNano)

    /**
     * The inverse of timeToX; an x beyond the bar gives a time outside the window, which the
     * setters and clamps then bound.
     */
    private fun xToTime(x: Float): Long =
        minVisibleTimeInNano + ((x - barLeft) / (barRight - barLeft) * (maxVisibleTime - minVisibleTimeInNano)).toLong()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.unregister(this)
        cleanupFrameCache()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val time = xToTime(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val startX = timeToX(startTimeInNanoseconds)
                val endX = timeToX(endTimeInNanoseconds)
                val canDrag = controlsEnabled && themeReader[ThemeKeys.CONTROLS_VISIBLE]
                draggingThumb = when {
                    !canDrag -> null
                    // The start thumb is tested first, so when both thumbs lie within thumbWidth
                    // of the touch, as in a narrow range, the start thumb wins.
                    Math.abs(event.x - startX) <= thumbWidth -> DraggingThumb.START
                    Math.abs(event.x - endX) <= thumbWidth -> DraggingThumb.END
                    else -> null
                }
                // A range drag needs the controls enabled, no thumb hit and a touch between the
                // two thumbs; any other touch seeks as it moves.
                moveOffset = if (canDrag && draggingThumb == null && event.x in startX..endX) time - startTimeInNanoseconds else null
                parent?.requestDisallowInterceptTouchEvent(true)
                // The down event applies the first move at once: a grabbed thumb jumps to the
                // touch, and a plain touch seeks.
                onTouchMove(time)
            }
            MotionEvent.ACTION_MOVE -> onTouchMove(time)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Only thumb drags report here; range moves and seeks do not.
                draggingThumb?.let(onSeekDone)
                draggingThumb = null
                moveOffset = null
            }
        }
        invalidate()
        return true
    }

    private fun onTouchMove(time: Long) {
        val offset = moveOffset
        when {
            draggingThumb == DraggingThumb.START -> {
                startTimeInNanoseconds = time
                // The play head follows the clamped value read back, not the raw touch time.
                currentTimeInNanoseconds = startTimeInNanoseconds
            }
            draggingThumb == DraggingThumb.END -> {
                endTimeInNanoseconds = time
                currentTimeInNanoseconds = endTimeInNanoseconds
            }
            offset != null -> {
                val duration = endTimeInNanoseconds - startTimeInNanoseconds
                val start = time - offset
                // The duration stays fixed, and start is kept between minVisibleTimeInNano and
                // maxVisibleTime minus the duration: with a 3 s range in a 0 to 10 s window, a
                // start of 8.5 s becomes 7 s.
                setStartAndDuration(if (checkLimits) start.clamp(minVisibleTimeInNano, maxVisibleTime - duration) else start, duration)
            }
            else -> currentTimeInNanoseconds = time.clamp(minVisibleTimeInNano, maxVisibleTime)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        drawFrames(canvas, top, bottom)

        val startX = timeToX(startTimeInNanoseconds)
        val endX = timeToX(endTimeInNanoseconds)
        // Dims the frames outside the selected range.
        paint.color = Color.argb(160, 0, 0, 0)
        canvas.drawRect(barLeft, top, startX, bottom, paint)
        canvas.drawRect(endX, top, barRight, bottom, paint)

        if (themeReader[ThemeKeys.CONTROLS_VISIBLE]) {
            paint.color = if (controlsEnabled) Color.rgb(255, 200, 0) else Color.GRAY
            // The thumbs lie inside the range's ends, or outside them.
            val inside = themeReader[ThemeKeys.DRAW_INSIDE_SELECTED_AREA]
            // Inside, the thumbs cover startX to startX + thumbWidth and endX − thumbWidth to
            // endX; outside, they sit just beyond those ends.
            canvas.drawRect(if (inside) startX else startX - thumbWidth, top, if (inside) startX + thumbWidth else startX, bottom, paint)
            canvas.drawRect(if (inside) endX - thumbWidth else endX, top, if (inside) endX else endX + thumbWidth, bottom, paint)
        }

        paint.color = Color.WHITE
        val currentX = timeToX(currentTimeInNanoseconds)
        canvas.drawRect(currentX - uiDensity, top, currentX + uiDensity, bottom, paint)

        val textY = bottom - paint.descent()
        if (themeReader[ThemeKeys.SHOW_TIME_IN_MIN_LABEL]) {
            canvas.drawText(formatTime(startTimeInNanoseconds), startX + thumbWidth, textY, paint)
        }
        if (themeReader[ThemeKeys.SHOW_TIME_IN_MAX_LABEL]) {
            val text = formatTime(endTimeInNanoseconds)
            canvas.drawText(text, endX - thumbWidth - paint.measureText(text), textY, paint)
        }
        if (themeReader[ThemeKeys.ADVANCED_INFORMATION_MODE]) {
            // The current time above the play head and the length of the range.
            canvas.drawText(formatTime(currentTimeInNanoseconds), currentX, top - paint.ascent(), paint)
            val text = TimeUtils.formatDuration(endTimeInNanoseconds - startTimeInNanoseconds, TimeUnit.NANOSECONDS)
            canvas.drawText(text, (startX + endX - paint.measureText(text)) / 2, textY, paint)
        }
    }

    /** Draws square frames along the bar, fetching the missing ones on the worker thread. */
    private fun drawFrames(canvas: Canvas, top: Float, bottom: Float) {
        val size = bottom - top
        if (size <= 0 || barRight <= barLeft) return
        // Tiles are squares whose side is the bar height: a 476 px bar at 50 px height gives
        // ceil(9.52) = 10 tiles, the last cut to 26 px at barRight, with its frame scaled into
        // that narrower rect.
        val count = Math.ceil(((barRight - barLeft) / size).toDouble()).toInt()
        for (i in 0 until count) {
            val left = barLeft + i * size
            rect.set(left, top, MathUtils.min(left + size, barRight), bottom)
            // The cache is keyed only by tile index, so a new window or height keeps the old
            // frames until cleanupFrameCache runs.
            if (!frameCache.containsKey(i)) {
                // The null placeholder marks a fetch in flight, so later draws do not queue it
                // again.
                frameCache[i] = null
                val time = xToTime(left + size / 2)
                val part = videoComposition.getPart(time, ignoreTrim = true)
                val pixels = size.toInt()
                ThreadUtils.getWorker().addTask {
                    // Runs on the worker thread; a missing part, source or thumbnail yields a null
                    // frame, which leaves the tile blank.
                    val frame = part?.source?.getThumbnailImageSource(part.toSourceTime(time, true) / 1000)?.getBitmap(pixels, pixels, false)
                    ThreadUtils.runOnMainThread {
                        // Stores the frame only if the placeholder still exists, so a result that
                        // outlives a cache clear is discarded.
                        if (frameCache.containsKey(i)) {
                            frameCache[i] = frame
                            invalidate()
                        }
                    }
                }
            }
            frameCache[i]?.let { canvas.drawBitmap(it, null, rect, paint) }
        }
    }

    /** The look switches of the slider ([ThemeKeys]): read from the view's attributes, settable in code. */
    inner class ThemeReader(attrs: AttributeSet?) {
        private val themes = HashMap<Int, Boolean>()

        init {
            // Each key is an attribute id read alone through a one-element array, hence index 0.
            // Defaults apply when the attribute is unset: controls and inside drawing on, min and
            // max labels off, advanced information on.
            listOf(ThemeKeys.CONTROLS_VISIBLE to true, ThemeKeys.DRAW_INSIDE_SELECTED_AREA to true,
                ThemeKeys.SHOW_TIME_IN_MIN_LABEL to false, ThemeKeys.SHOW_TIME_IN_MAX_LABEL to false,
                ThemeKeys.ADVANCED_INFORMATION_MODE to true).forEach { (key, default) ->
                val ta = context.obtainStyledAttributes(attrs, intArrayOf(key))
                themes[key] = ta.getBoolean(0, default)
                ta.recycle()
            }
        }

        operator fun get(key: Int) = themes[key] ?: false

        fun setTheme(key: Int, value: Boolean) {
            themes[key] = value
            invalidate()
        }

        fun setThemes(vararg values: Pair<Int, Boolean>) = values.forEach { setTheme(it.first, it.second) }
    }

    class VideoCompositionLookup(private val stateHolder: StateHandlerHolder) : (() -> StateModel<*>) {
        /**
         * Each lookup resolves its state from the holder's handler on every call; the getters
         * above cast the result.
         */
        override fun invoke(): StateModel<*> {
            return stateHolder.stateHandler!!.getStateByKey<VideoCompositionSettings>()
        }
    }

    class TrimSettingsLookup(private val stateHolder: StateHandlerHolder) : (() -> StateModel<*>) {
        override fun invoke(): StateModel<*> {
            return stateHolder.stateHandler!!.getStateByKey<TrimSettings>()
        }
    }

    class VideoStateLookup(private val stateHolder: StateHandlerHolder) : (() -> StateModel<*>) {
        override fun invoke(): StateModel<*> {
            return stateHolder.stateHandler!!.getStateByKey<VideoState>()
        }
    }

    class LoadStateLookup(private val stateHolder: StateHandlerHolder) : (() -> StateModel<*>) {
        override fun invoke(): StateModel<*> {
            return stateHolder.stateHandler!!.getStateByKey<LoadState>()
        }
    }

    /** The thumb that a drag moves: the start or the end of the range. */
    enum class DraggingThumb {
        START, END
    }

    internal object NoOpListener : (DraggingThumb) -> Unit {
        override fun invoke(thumb: DraggingThumb) {
            // Do Nothing
        }

    }
}
