/*
 * Treats each child view as a page and shows one at a time, sliding horizontally between pages
 * when page changes. Setting page calls invalidPage with the new and the previous index before
 * storing the new one. invalidPage hides every page except those two, runs a 500 ms translation
 * animation when both exist, or otherwise just swaps visibility, then calls tabListener. Adding a
 * child reruns invalidPage with only the current index, so new children start hidden unless they
 * are the current page.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import ly.img.android.pesdk.backend.views.abstracts.BackendView
import ly.img.android.pesdk.utils.AnimatorCallbacks

/**
 * This sliding pager can animate the transaction from an page to another page.
 */
open class SlidingPager protected constructor() : BackendView(null, null) {
    /**
     * Rebuilt from the children on each access, so it follows the current child order.
     */
    private val pages: List<View> get() = (0 until childCount).map(::getChildAt)
    private var currentAnimator: Animator? = null
    val pageTitles: List<PageTitle>? = null
    var page: Int = -1
        set(value) {
            // Runs before field is updated so that invalidPage still receives the previous index
            // as old.
            invalidPage(value, field)
            field = value
        }

    /**
     * Counts the children, the pages.
     */
    val pageCount: Int
        get() = childCount

    var tabListener: (() -> Unit)? = null

    @SuppressLint("ObjectAnimatorBinding")
    private fun invalidPage(new: Int, old: Int = -1) {

        // Handle the pages
        val oldPage: View? = pages.getOrNull(old)
        val newPage: View? = pages.getOrNull(new)

        // Hide the pages if they are not interesting
        pages.forEach { v -> if (v != newPage && v != oldPage) v.visibility = View.GONE }

        if (old != new) {
            // Sliding animation
            if (oldPage != null && newPage != null) {
                val set = AnimatorSet()
                // A slide that is still running is cancelled before the new set replaces it.
                currentAnimator?.cancel()
                currentAnimator = set
                val width = width

                // Places the incoming page just off-screen on the side it comes from, unless it
                // already sits partly in view mid-slide. For example, with width 1080 going from
                // page 0 to 1, page 1 starts at 1080 and moves to 0 while page 0 moves to -1080.
                if (newPage.visibility == View.GONE
                        || Math.abs(newPage.getTranslationX()) >= (width - 1f)) {
                    newPage.translationX = if (old < new) width.toFloat() else (-width).toFloat()
                }

                set.playTogether(
                        ObjectAnimator.ofFloat(oldPage, "translationX", oldPage.getTranslationX(),
                                if (old < new) (-width).toFloat() else width.toFloat()),
                        ObjectAnimator.ofFloat(newPage, "translationX", newPage.getTranslationX(), 0f)
                )
                set.interpolator = AccelerateDecelerateInterpolator()
                set.duration = 500L
                set.addListener(AnimatorCallbacks(
                        onStart = { newPage.visibility = View.VISIBLE },
                        onEnd = { oldPage.visibility = View.GONE }
                ))
                set.start()
            } else {
                oldPage?.visibility = View.GONE
                newPage?.visibility = View.VISIBLE
            }
        }

        // Inform last listener
        tabListener?.invoke()
    }

    // Refresh the page visibility whenever a child is added.
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        // The old index defaults to -1, so the current page is simply made visible with no
        // animation.
        invalidPage(page)
    }

    // Refresh the page visibility whenever a child is added.
    override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?,
                                 preventRequestLayout: Boolean): Boolean {
        return super.addViewInLayout(child, index, params, preventRequestLayout).also { invalidPage(page) }
    }

    companion object
}
