/*
 * Shows a confirm/cancel dialog over a root view group and reports the choice as a Boolean.
 * Callers chain setListener and then call show, which fills in any non-null texts and hands off to
 * attachTo. attachTo adds the view once, tags it with a container id and fades it in over 300 ms.
 * Confirm reports true, while cancel or reset reports false, and either path removes the view
 * through dismiss. The companion's cancelFrom finds a dialog by that container id, so it only
 * works after attachTo has set the id.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import itemids.ColorPickerIds
import uiresources.ColorPickerLayouts
import license.ContainerIds

open class ConfirmDialog(context: Context?) : RelativeLayout(context) {
    private var listener: DialogResultCallback? = null

    /**
     * Non-null only while attached; attachTo and dismiss use it as the guard that stops the view
     * being added or removed twice.
     */
    private var parent: ViewGroup? = null

    /**
     * The reset button shares this handler, so reset also reports false.
     */
    private val cancelListener = OnClickListener {
        listener?.onResult(false)
        dismiss()
    }
    private val confirmListener = OnClickListener {
        listener?.onResult(true)
        dismiss()
    }

    init {
        inflate(context, ColorPickerLayouts.colorpicker_confirm_dialog, this)
        findViewById<View>(ColorPickerIds.action_confirm)!!.setOnClickListener(confirmListener)
        findViewById<View>(ColorPickerIds.action_cancel)!!.setOnClickListener(cancelListener)
        findViewById<View>(ColorPickerIds.action_reset)!!.setOnClickListener(cancelListener)
    }

    open fun dismiss() {
        if (parent != null) {
            parent?.removeView(this)
            parent = null
        }
    }

    /**
     * Wraps the lambda in a DialogResultCallback and returns this so the call can be chained
     * before show.
     */
    open fun setListener(listener: (Boolean) -> Unit): ConfirmDialog {
        this.listener = object : DialogResultCallback {
            override fun onResult(result: Boolean) {
                listener.invoke(result)
            }
        }
        return this
    }

    open fun attachTo(rootView: View) {
        if (parent == null) {
            // The cast throws ClassCastException if rootView is not a ViewGroup.
            val group = rootView as ViewGroup
            id = ContainerIds.container_confirmDialog
            group.addView(this)
            parent = group

            setAlpha(0f)
            with(AnimatorSet()) {
                playTogether(ObjectAnimator.ofFloat(this@ConfirmDialog, "alpha", alpha, 1f))
                duration = 300L
                start()
            }
        }
    }

    open fun show(rootView: View,
                  title: String? = null,
                  message: String? = null,
                  confirmText: String? = null,
                  cancelText: String? = null) {
        title?.let { findViewById<TextView>(ColorPickerIds.dlg_conf_title)?.text = it }
        message?.let { findViewById<TextView>(ColorPickerIds.dlg_conf_message)?.text = it }
        confirmText?.let { findViewById<TextView>(ColorPickerIds.action_confirm)?.text = it }
        cancelText?.let { findViewById<TextView>(ColorPickerIds.action_cancel)?.text = it }

        attachTo(rootView)
    }

    interface DialogResultCallback {
        fun onResult(result: Boolean)
    }

    companion object {
        /**
         * Returns true only when the view with the dialog container id is a ConfirmDialog and its
         * cancel path has run; if there is no such view, or it is another type, the result is
         * false.
         */
        fun cancelFrom(rootView: View): Boolean {
            (rootView as ViewGroup).findViewById<View>(ContainerIds.container_confirmDialog)?.apply {
                (this as? ConfirmDialog)?.cancelListener?.onClick(this) ?: return false
                return true
            }
            return false
        }
    }
}
