/*
 * Draws a text bubble with a downward pointer and places it so the pointer tip lands on a point
 * given relative to an anchor view. The companion's create functions add the bubble to the
 * activity content view through hangIn and record the anchor. positionAt clamps the horizontal
 * position so the bubble stays on screen and stores the clamped-away amount in offsetThumbX. The
 * setter of offsetThumbX rebuilds the path so the pointer still aims at the requested x.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import colorpicker.ColorIds
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ColorUtils
import ly.img.android.pesdk.utils.clamp
import app.state.events.StateHandlerOwner
import kotlin.math.roundToInt

/**
 * This is like a speech bubble but simplified.
 * Normal usage of this view is
 *   1. create with any view. Use [create] [createWithText]
 *   2. set the text
 *   3. call [positionAt] in every on layout or after show it.
 *   4. Use [detach] to remove from parent or call [positionAt] with correct position so that this view
 *      is no longer touch able.
 */
class SpeechBubble(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attributeSet, defStyleAttr), StateHandlerOwner {

    /**
     * Read once at construction; the padding, pointer width and pointer height all scale by it.
     */
    private var density: Float = context.resources.displayMetrics.density

    override var stateHandler: StateHandler =
            if (isInEditMode) StateHandler(context)
            else StateHandler.findInViewContext(context)

    private val path = Path()

    private var paint: Paint = Paint().apply {
        isAntiAlias = true
        color = ColorUtils.getColor(getContext(), paintColorRes, null)
    }

    private var anchor: View? = null

    private val anchorLocation = intArrayOf(0, 0)
    private val viewLocation = intArrayOf(0, 0)
    private val screenSize = intArrayOf(0, 0)

    private var offsetThumbX: Float = 0f
        set(v) {
            if (v != field) {
                field = v
                updatePath()
            }
        }

    private var thumbX: Float = 0f

    private var thumbY: Float = 0f

    // The view group this bubble is currently attached to
    private var hangIn: ViewGroup? = null
        set(value) {
            // Removing the view from the old parent first keeps the bubble in at most one group;
            // assigning null only removes it.
            field?.removeView(this)
            field = value
            value?.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

    fun detach() {
        hangIn = null
        anchor = null
    }

    /**
     * Without x and y, the bubble keeps its last pointer position and only the text changes.
     */
    fun showText(text: String, x: Float = thumbX, y: Float = thumbY) {
        this.text = text

        positionAt(x, y)
    }

    fun positionAt(x: Float, y: Float) {
        anchor?.getLocationOnScreen(anchorLocation)
        this.getLocationOnScreen(viewLocation)

        // Keep the bubble inside the screen bounds
        val maxX = screenMaxPos[0]
        // x is measured from the anchor's left edge on screen, and the range keeps the bubble's
        // centre at least half its width from both screen edges. For example, with width 200, the
        // anchor at screen x 50 and a screen width of 1080, x is clamped to 50..930. So x 20 gives
        // thumbX 50 and offsetThumbX -30, and the pointer moves 30 px left of centre.
        val newThumbX: Float = (x).clamp(
                0f - anchorLocation[0] + width / 2f,
                maxX - width / 2f - anchorLocation[0]
        )

        thumbX = newThumbX
        thumbY = y
        offsetThumbX = x - newThumbX

        // Converts from the anchor's screen coordinates into the parent's coordinates by removing
        // this view's own screen offset.
        val left = this.x - viewLocation[0] + anchorLocation[0]
        val top = this.y - viewLocation[1] + anchorLocation[1]

        translationX = newThumbX + left - width / 2f
        // Subtracting height puts the bottom edge of the view, where the pointer tip is drawn, at
        // y.
        translationY = y + top - height
    }

    private val screenMaxPos: IntArray
        get() {
            val obj = screenSize
            val displayMetrics = context.resources.displayMetrics
            obj[0] = displayMetrics.widthPixels
            obj[1] = displayMetrics.heightPixels
            return obj
        }

    init {
        setWillNotDraw(false)
        // The larger bottom padding leaves room under the text for the 10 dp pointer drawn by
        // updatePath.
        setPadding((density * 10).roundToInt(),
                (density * 5).roundToInt(),
                (density * 10).roundToInt(),
                (density * 15).roundToInt())
        setTextColor(ColorUtils.getColor(getContext(), textColorRes, null))
    }

    @Synchronized
    private fun updatePath() {
        // The outline is the view's rectangle minus a 10 dp strip at the bottom, with a 20 dp wide
        // triangle pointing down to the bottom edge at x. The triangle's base corners are clamped
        // to the view's width so they stay inside the box.
        val yOffset = 10 * density
        val triangleSize = 20 * density
        val x = (width / 2f) + offsetThumbX
        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), height - yOffset)
        path.lineTo((x + triangleSize / 2).clamp(0f, width.toFloat()), height - yOffset)
        path.lineTo(x, height.toFloat())
        path.lineTo((x - triangleSize / 2).clamp(0f, width.toFloat()), height - yOffset)
        path.lineTo(0f, height - yOffset)
        path.lineTo(0f, 0f)
        path.close()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
        // The path is drawn before super so the text appears on top of it.
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(w, h, oldWidth, oldHeight)
        updatePath()
    }

    companion object {
        @ColorRes
        @JvmField
        var paintColorRes = ColorIds.imgly_background_dark_transparent78

        @ColorRes
        @JvmField
        var textColorRes = ColorIds.imgly_text_color_dark

        @JvmStatic
        fun create(view: View): SpeechBubble = createWithText(view)

        fun createWithText(view: View, text: String? = null) = SpeechBubble(view.context).apply {
            setText(text ?: "")
            hangIn = view.rootView.findViewById(android.R.id.content)
            anchor = view
        }
    }
}
