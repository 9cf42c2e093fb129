/*
 * Fills the editor's title slot with either a text title or a tab bar linked to a SlidingPager,
 * and swaps between them with a slide-and-fade transition. bindStateHandler must run first: it
 * wires the tab bar to the pager named by the tabContent attribute and prepares a hidden first
 * view. tabViews records the slot's views, with the one on show last. showTitle reads that entry,
 * obtainTitleView appends to it, and the end of each transition removes the old view.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import app.ui.support.ViewUtils
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.StateView
import ly.img.android.pesdk.ui.activity.EditorBaseActivity
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.utils.AnimatorCallbacks
import res.R

open class ImgLyTitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr:
    Int = 0
) :
    StateView(context, attrs, defStyleAttr) {
    /**
     * True until the first showTitle, which then reuses the prepared view without a transition.
     */
    private var awaitingFirstTitle = true

    private val uiStateLazy = lazy { stateHandler.getStateByKey<UiState>() }
    private val uiState by uiStateLazy
    private val menuStateLazy = lazy { stateHandler.getStateByKey<UiStateMenu>() }
    private val menuState by menuStateLazy

    private val container: ViewGroup?
    private val tabBar: ImgLyTabBar?
    private val tabViews = ArrayList<View>()

    private val tabContentId: Int

    private val inflater = EditorBaseActivity.inflaterForTheme(context, defStyleAttr)
    private var tabContent: SlidingPager? = null

    init {
        //region Inflate view and find subview, load attributes
        inflater.inflate(R.layout.imgly_tab_bar, this)
        container = findViewById(R.id.imgly_tab_bar_container)
        tabBar = findViewById(R.id.imgly_tab_bar_main)

        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ImgLyTitleBar,
            defStyleAttr, 0
        )
        // 0 when the attribute is unset, which skips the tab bar wiring in bindStateHandler.
        tabContentId = a.getResourceId(R.styleable.ImgLyTitleBar_tabContent, 0)
        a.recycle()
        //endregion
    }

    override fun bindStateHandler(stateHandler: StateHandler) {
        super.bindStateHandler(stateHandler)

        if (tabContentId != 0 && tabBar != null) {
            // A missing ancestor with that id, or one that is not a SlidingPager, ends in this
            // exception.
            val pager =
                with(ViewUtils) { findAncestorViewById(tabContentId) } as? SlidingPager
                    ?: throw RuntimeException(
                        "Only ImgLyTabContentHolder is supported for as tabContent."
                    )

            tabContent = pager

            tabBar.tabContentHolder = pager
            tabViews.add(0, tabBar)
        }

        // Requested with showMain true, so it is the tab bar when one is wired and a new text item
        // otherwise; it stays empty and invisible until the first title.
        val tv = obtainTitleView(true)
        if (tv is TextView) {
            tv.text = ""
        }
        tv.visibility = View.INVISIBLE

    }

    internal enum class AnimationDirection {
        TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    /**
     * Nothing is shown while there is no current title entry; isMainItemShown decides whether the
     * tab bar is used instead of a text item.
     */
    protected open fun setTitleWithoutAnimation() {
        val titleEntry = uiState.currentTitleEntry
        if (titleEntry != null) showTitle(titleEntry.title, false, menuState.isMainItemShown)
    }

    protected open fun setTitleWithAnimation() {
        val titleEntry = uiState.currentTitleEntry
        if (titleEntry != null) showTitle(titleEntry.title, true, menuState.isMainItemShown)
    }

    fun showTitle(title: CharSequence, animate: Boolean, showMain: Boolean) {
        if (container == null) {
            return
        }

        // Throws if tabViews is empty, so bindStateHandler must have run before.
        val oldView: View = tabViews[tabViews.size - 1]

        // The first title reuses the view prepared in bindStateHandler.
        val newView: View = if (!awaitingFirstTitle) {
            obtainTitleView(showMain)
        } else {
            awaitingFirstTitle = false
            oldView
        }

        if (newView is TextView) {
            newView.text = title

        }
        newView.visibility = View.VISIBLE

        // No transition runs when the same view comes back, such as the tab bar shown again.
        // Otherwise one always runs; the flag only picks the direction, upward when true and
        // downward when false.
        if (oldView !== newView) {
            if (animate) {
                animateTransition(oldView, newView, AnimationDirection.BOTTOM_TO_TOP)
            } else {
                animateTransition(oldView, newView, AnimationDirection.TOP_TO_BOTTOM)
            }
        }
    }

    private fun obtainTitleView(showMain: Boolean): View {
        val tc = tabContent

        val view: View =
            when {
                // Alpha goes back to 1, undoing the fade-out that an earlier transition left on
                // the tab bar.
                showMain && tabBar != null && tc != null -> {
                    tabViews.add(tabBar)
                    tabBar.apply {
                        alpha = 1f
                    }
                }
                container != null -> {
                    @Suppress("CAST_NEVER_SUCCEEDS")
                    (inflater.inflate(R.layout.imgly_tab_bar_text_item, container, false) as TextView)
                        .also {
                            // Index 0 places the new item below the views already in the
                            // container.
                            container.addView(it, 0)
                            tabViews.add(it)
                        }
                }
                else -> TextView(context)

            }

        return view
    }


    private fun animateTransition(oldView: View, newView: View, direction: AnimationDirection) {
        // Offsets are half the bar's height: at 112 px the old view slides 56 px away while the
        // new one enters from 56 px on the other side.
        val height = height.toFloat()
        val animatorSet = AnimatorSet()


        when (direction) {
            AnimationDirection.TOP_TO_BOTTOM -> animatorSet.playTogether(
                ObjectAnimator.ofFloat(oldView, "alpha", oldView.alpha, 0f),
                ObjectAnimator.ofFloat(newView, "alpha", 0f, newView.alpha),
                ObjectAnimator.ofFloat(oldView, "translationY", oldView.translationY, height / 2),
                ObjectAnimator.ofFloat(newView, "translationY", -height / 2, 0f))
            AnimationDirection.BOTTOM_TO_TOP -> animatorSet.playTogether(
                ObjectAnimator.ofFloat(oldView, "alpha", oldView.alpha, 0f),
                ObjectAnimator.ofFloat(newView, "alpha", 0f, newView.alpha),
                ObjectAnimator.ofFloat(oldView, "translationY", oldView.translationY, -height / 2),
                ObjectAnimator.ofFloat(newView, "translationY", height / 2, 0f))
        }
        // Zeroed after the animators are built, so the fade-in ends at the alpha the view had
        // before, such as the 1 set in obtainTitleView.
        newView.alpha = 0f
        // On end, only the first matching entry leaves tabViews, and only text views leave the
        // container; the tab bar stays there, faded out.
        animatorSet.addListener(AnimatorCallbacks(onEnd = {
            tabViews.remove(oldView)
            if (oldView is TextView) container?.removeView(oldView)
        }))
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 500
        animatorSet.start()
    }

    companion object
}
