/*
 * A horizontal RecyclerView strip for panel items that scrolls to a chosen AdapterItem, filters
 * touches and scales flings. The init block installs an EmptyAdapter and a horizontal subclass of
 * LinearLayoutManager. That subclass reports each finished layout, so scrollItemToVisibleArea can
 * postpone itself until items exist. Scroll requests map an item to a position through
 * PanelItemAdapter, then either jump by offset or start a smooth scroller with fixed timing that
 * can center the target. On Android Q and later, each layout asks the system to leave the left and
 * right gesture-inset strips to this view.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import animation.FolderItemAnimator
import ly.img.android.pesdk.backend.views.abstracts.StateRecyclerView
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.EmptyAdapter
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import res.Styleable
import kotlin.math.min

/**
 * A default implementation of our HorizontalListView
 */
open class HorizontalListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        StateRecyclerView(context, attrs, defStyle) {

    /**
     * Callback for the end of a layout pass, used to run a scroll request again once items are
     * laid out.
     */
    fun interface OnLayoutCompleteListener {
        fun onLayoutComplete(state: RecyclerView.State)
    }

    /**
     * @suppress
     */
    inner class LinearLayoutManager(context: Context) : androidx.recyclerview.widget.LinearLayoutManager(context) {

        /**
         * Holds one listener: setting another replaces it, and null turns notification off.
         */
        private var onLayoutListener: OnLayoutCompleteListener? = null
        fun setOnLayoutListener(listener: OnLayoutCompleteListener?) {
            onLayoutListener = listener
        }

        /**
         * The super call comes first so the layout state is final before the listener starts a new
         * scroll from inside this callback.
         */
        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            onLayoutListener?.onLayoutComplete(state)
        }
    }

    /**
     *  Factor applied to the horizontal fling velocity.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    protected var velocityMultiplier: Double = 0.5

    /**
     * Two rectangles reused on every layout, index 0 for the left edge and 1 for the right, so no
     * new ones are allocated per pass.
     */
    private val systemGestureRects = listOf (Rect(), Rect())

    /**
     * Only the horizontal velocity is scaled: with the default 0.5, 4000 px/s becomes 2000, and
     * toInt truncates toward zero.
     */
    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        return super.fling((velocityX * velocityMultiplier).toInt(), velocityY)
    }

    /**
     * Replaces the real adapter with an EmptyAdapter through super, which skips this class's
     * overrides, so the view holds no real adapter once detached.
     */
    override fun onDetachedFromWindow() {
        super.setAdapter(EmptyAdapter())
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val rootView = rootView
            val insets = rootView.rootWindowInsets.systemGestureInsets
            // The left strip spans from x 0 to the left gesture inset over the full height.
            systemGestureRects[0].set(0, 0, insets.left, height) // the nav gesture exclusion zone on the left
            // The right strip covers the last insets.right pixels: a width of 1080 with an inset
            // of 48 gives 1032 to 1080.
            systemGestureRects[1].set(
                    width - insets.right, 0, width,
                    height
            ) // nav gesture exclusion zone on the right
            setSystemGestureExclusionRects(systemGestureRects)
        }
    }

    /**
     * Drops the event marked in [ignoredEvent] and every event with more than one pointer.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The event is dropped, returning false, when its eventTime equals the shared ignoredEvent
        // or it has more than one pointer. A null event throws here because of the non-null
        // assertion.
        return if (ignoredEvent != event!!.eventTime && event.pointerCount == 1) {
            super.onTouchEvent(event)
        } else false
    }

    /**
     * Jumps without animation so the item lands offset pixels from the start edge, and does
     * nothing unless the adapter is a PanelItemAdapter.
     */
    open fun scrollItemToPositionWithOffset(entity: AdapterItem, offset: Int) {
        // check adapter
        val internalAdapter = (adapter as? PanelItemAdapter) ?: return

        val position = internalAdapter.getPositionOf(entity)
        linearLayoutManager.scrollToPositionWithOffset(position, offset)
    }

    /**
     * With animate set, smooth-scrolls to the item itself. Otherwise it targets the item after it,
     * by a jump or a smooth scroll. While nothing is laid out, the request waits for the next
     * layout.
     */
    @JvmOverloads
    open fun scrollItemToVisibleArea(entity: AdapterItem, animate: Boolean = false, smoothScrollOnly: Boolean = true) {
        // check adapter
        val internalAdapter = (adapter as? PanelItemAdapter) ?: return

        // if layout transforms is needed wait for the layout
        if (linearLayoutManager.findFirstVisibleItemPosition() < 0) {
            // Runs the same request again after the next layout, then clears the slot so later
            // layouts do not repeat it.
            val r: OnLayoutCompleteListener = OnLayoutCompleteListener {
                scrollItemToVisibleArea(entity, animate, smoothScrollOnly)
                linearLayoutManager.setOnLayoutListener(null)
            }
            linearLayoutManager.setOnLayoutListener(r)
            return
        }

        val position = internalAdapter.getPositionOf(entity)

        // The animated path scrolls to the item's own position, not to the following one.
        if (animate) {
            smoothScrollToPosition(position)
            return
        }

        // this sets the next item to the visible area look like a "expected" layout
        if (!smoothScrollOnly || childCount <= 0) {
            // check if item is in visible area
            val smPosition = min(position + 1, internalAdapter.itemCount - 1)
            // smPosition is position + 1, capped at the last index: item 4 of 10 gives 5, and item
            // 9 gives 9.
            val firstPosition = linearLayoutManager.findFirstVisibleItemPosition()
            val lastPosition = linearLayoutManager.findLastVisibleItemPosition()

            // Jumps only when the target lies outside the visible range, aligning it to the start
            // edge with offset 0.
            if (!(smPosition in firstPosition..lastPosition)) {
                linearLayoutManager.scrollToPositionWithOffset(smPosition, 0)
            }
        } else {
            // Reached when smoothScrollOnly is true and children exist.
            smoothScrollToPosition(min(position + 1, internalAdapter.itemCount - 1))
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
    }

    /**
     * Typed overload that accepts only a PanelItemAdapter.
     */
    open fun setAdapter(adapter: PanelItemAdapter) {
        super.setAdapter(adapter)
    }

    /**
     * Passing false removes item animations entirely by clearing the animator.
     */
    fun setAnimated(animated: Boolean) {
        if (animated) {
            setFolderAnimator()
        } else {
            itemAnimator = null
        }
    }

    /**
     * Adds, moves and removes animate for 300 ms, while changes use 0 ms, so item updates have no
     * change animation.
     */
    fun setFolderAnimator() {
        val itemAnimator = FolderItemAnimator()
        itemAnimator.setAddDuration(300L)
        itemAnimator.setChangeDuration(0L)
        itemAnimator.setMoveDuration(300L)
        itemAnimator.setRemoveDuration(300L)
        this.itemAnimator = itemAnimator
    }

    /**
     * Final so subclasses keep the manager set in init, which linearLayoutManager and the scroll
     * helpers rely on.
     */
    final override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
    }

    override fun smoothScrollToPosition(position: Int) {
        smoothScrollToPosition(position, false)
    }

    /**
     * Does nothing when no layout manager is set.
     */
    open fun smoothScrollToPosition(position: Int, center: Boolean) {
        val linearSmoothScroller: RecyclerView.SmoothScroller = if (center) {
            CenterSmoothScroller(context)
        } else {
            SlowSmoothScroller(context)
        }
        linearSmoothScroller.targetPosition = position
        layoutManager?.startSmoothScroll(linearSmoothScroller)
    }

    /**
     * Returns the holder unchanged when the adapter is not a PanelItemAdapter.
     */
    open fun unwrapViewHolder(viewHolder: RecyclerView.ViewHolder): RecyclerView.ViewHolder {
        val adapter = adapter
        return if (adapter is PanelItemAdapter) {
            adapter.unwrapHolder(viewHolder)
        } else viewHolder;
    }

    /**
     * @suppress
     */
    private open class SlowSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        // fixed scroll time: short for tiny distances, long otherwise
        override fun calculateTimeForScrolling(dx: Int): Int {
            // Gives the milliseconds for scrolling dx pixels: 5 below 1 pixel and a flat 60
            // otherwise, whatever the distance.
            return if (dx < 1) 5 else 60
        }
    }

    /**
     * @suppress
     */
    private class CenterSmoothScroller(context: Context) : SlowSmoothScroller(context) {
        /**
         * Returns the shift that moves the view's center onto the box's center and ignores
         * snapPreference: a box of 0..1000 and a view of 100..300 give 500 - 200 = 300.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }
    }

    /**
     * Assigned once in init and the same instance used as layoutManager.
     */
    val linearLayoutManager: HorizontalListView.LinearLayoutManager

    init {
        // An EmptyAdapter is installed at once, so an adapter is always present before a real one
        // is set.
        super.setAdapter(EmptyAdapter())

        val animate = if (attrs != null) {
            // Reads the animated attribute, which defaults to false when it is absent or no
            // attributes are given.
            val a = context.theme.obtainStyledAttributes(attrs, Styleable.HorizontalListView, defStyle, 0)
            a.getBoolean(Styleable.HorizontalListView_animated, false)
        } else false

        linearLayoutManager = LinearLayoutManager(context)
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and an initial prefetch count of 0
        // prefetches no items when this list is nested in another.
        linearLayoutManager.setOrientation(0)
        linearLayoutManager.setItemPrefetchEnabled(true)
        linearLayoutManager.setInitialPrefetchItemCount(0)

        val linearLayoutManager = linearLayoutManager
        // Goes through the final setLayoutManager override.
        layoutManager = linearLayoutManager

        setAnimated(animate)
    }

    /**
     * Shared by every instance: the eventTime of one touch event to drop, where the default -1
     * matches no real event time.
     */
    companion object {
        @JvmField
        var ignoredEvent = -1L
    }
}
