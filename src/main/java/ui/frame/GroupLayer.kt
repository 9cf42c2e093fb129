/*
 * Container layer that draws, tints and hit-tests a list of child elements inside its own
 * transform. Its pivot is centered, and any geometry change or resize calls layoutChildren with
 * the bounded size so that subclasses can position the children. Touch lookup maps a screen point
 * into a pooled vector, picks the child with the smallest touch distance, and keeps that child
 * only if it reports the point inside its touch radius.
 */
package ui.frame

import android.graphics.Canvas
import license.AppColors
import ly.img.android.pesdk.utils.TransformedVector

internal abstract class GroupLayer : BaseElement() {
    /**
     * Adds a to the collection and returns a, so creating an element and registering it fit in one
     * expression.
     */
    fun <A, B : MutableCollection<A>> attach(a: A, b: B): A {
        b.add(a)
        return a
    }

    fun <A : Collection<C>, B : MutableCollection<C>, C> attachAll(a: A, b: B): A {
        b.addAll(a)
        return a
    }

    private val children = ArrayList<BaseElement>()

    init {
        // Pivot at the center.
        getScale()[0] = 0.5f
        getScale()[1] = 0.5f
    }

    override fun drawContent(canvas: Canvas) {
        for (child in children)
            child.draw(canvas)
    }

    override fun clearTint() {
        super.clearTint()
        for (child in children)
            child.clearTint()
    }

    override fun onGeometryChanged() {
        super.onGeometryChanged()
        layoutChildren(getBoundedWidth(), getBoundedHeight())
    }

    override fun setSize(width: Float, height: Float) {
        super.setSize(width, height)
        layoutChildren(getBoundedWidth(), getBoundedHeight())
    }

    /**
     * Returns the live list, so changes to it affect drawing and hit testing directly.
     */
    fun getChildren(): ArrayList<BaseElement> = children

    open fun getPreferredWidth() = getBoundedWidth()
    open fun getPreferredHeight() = getBoundedHeight()

    override fun distanceToPoint(vectorPos: TransformedVector): Float {
        getTouchDistance(vectorPos)
        // Starts from Float.MAX_VALUE, so an empty group yields that value.
        return children.fold(java.lang.Float.MAX_VALUE) { dist, e ->
            kotlin.math.min(dist, e.getTouchDistance(vectorPos))
        }
    }

    override fun isWithinTouchRadius(vectorPos: TransformedVector): Boolean {
        return children.firstOrNull {
            it.isHit(vectorPos)
        } != null
    }

    protected abstract fun layoutChildren(width: Float, height: Float)

    fun findLayerAt(screenPosX: Float, screenPosY: Float): BaseElement? =
        obtainVectorPos()
            .apply { setDestinationPosition(screenPosX, screenPosY) }
            .run {
                findClosestLayer(this).also {
                    recycle()
                }
            }

    fun findLayerAtPos(screenPos: FloatArray): BaseElement? =
        findLayerAt(screenPos[0], screenPos[1])

    /**
     * Returns null when there are no children or when the nearest child is outside its own touch
     * radius.
     */
    fun findClosestLayer(vectorPos: TransformedVector): BaseElement? {
        return children.minByOrNull {
            it.getTouchDistance(vectorPos)
        }?.takeIf {
            it.isWithinTouchRadius(vectorPos)
        }
    }

    override fun setTintColor(tintColor: Int) {
        super.setTintColor(tintColor)
        for (child in children)
            child.setTintColor(tintColor)
    }

    companion object {
        private var idCounter = 0

        fun defaultColorResId() = AppColors.cornerColorRes

        // Returns the current id, then advances the counter.
        fun nextId(): Int {
            // apply returns its receiver, which is the value read before the increment: with the
            // counter at 0, it returns 0 and leaves the counter at 1.
            return idCounter.apply {
                ++idCounter
            }
        }
    }
}
