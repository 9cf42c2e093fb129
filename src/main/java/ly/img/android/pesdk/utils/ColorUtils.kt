/*
 * Reads colour resources and computes luminance. resolveColor takes the Context from the state
 * handler and defers to getColor.
 */
package ly.img.android.pesdk.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

object ColorUtils {
    /**
     * The colour resource is read through Resources with the given theme, which may be null.
     */
    @JvmStatic
    @ColorInt
    fun getColor(context: Context, @ColorRes id: Int, theme: Resources.Theme?): Int = context.resources.getColor(id, theme)

    /** The colour of the resource, read in the editor's context. */
    @JvmStatic
    @ColorInt
    fun resolveColor(stateHandler: ly.img.android.pesdk.backend.model.state.manager.StateHandler, @ColorRes id: Int, theme: Resources.Theme?): Int =
        getColor(stateHandler.context, id, theme)

    /** The relative luminance, 0 for black to 1 for white. */
    @JvmStatic
    fun calculateLuminance(@ColorInt color: Int): Double = Color.luminance(color).toDouble()
}
