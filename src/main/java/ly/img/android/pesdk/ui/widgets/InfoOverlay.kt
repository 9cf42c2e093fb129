/*
 * Shows an information overlay with a title and body over a root view group, fading it in over 300
 * ms. show fills in the texts and attaches the view only while it is detached, so repeated calls
 * while it is visible change nothing. The confirm and reset buttons both report true to the
 * listener given through setListener and then detach the view.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import itemids.ColorPickerIds
import uiresources.ColorPickerLayouts
import license.ContainerIds

class InfoOverlay(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    private var listener: OverlayResultCallback? = null

    private var parent: ViewGroup? = null

    private val confirmListener = OnClickListener {
        listener?.onResult(true)
        detach()
    }

    init {
        inflate(context, ColorPickerLayouts.colorpicker_info_overlay, this)
        findViewById<View>(ColorPickerIds.action_confirm).setOnClickListener(confirmListener)
        // Both buttons share one handler, so reset reports true as well.
        findViewById<View>(ColorPickerIds.action_reset).setOnClickListener(confirmListener)
    }

    private fun detach() {
        parent?.removeView(this)
        parent = null
    }

    fun setListener(listener: (Boolean) -> Unit): InfoOverlay {
        this.listener = object : OverlayResultCallback {
            override fun onResult(result: Boolean) {
                listener.invoke(result)
            }
        }
        return this
    }

    fun show(title: String,
             content: String,
             rootView: View) {
        // Texts are updated only while detached; an overlay that is already visible keeps its old
        // title and content.
        if (parent == null) {
            val group = rootView as ViewGroup
            findViewById<TextView>(ColorPickerIds.dlg_conf_title)?.text = title
            findViewById<TextView>(ColorPickerIds.dlg_conf_message)?.text = content

            id = ContainerIds.container_infoOverlay
            group.addView(this)
            parent = group

            // Alpha starts at 0 so the animator fades from fully transparent to opaque.
            setAlpha(0f)
            with(AnimatorSet()) {
                playTogether(ObjectAnimator.ofFloat(this@InfoOverlay, "alpha", alpha, 1f))
                duration = 300L
                start()
            }
        }
    }

    interface OverlayResultCallback {
        fun onResult(result: Boolean)
    }
}
