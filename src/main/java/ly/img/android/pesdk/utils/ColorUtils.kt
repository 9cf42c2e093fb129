package ly.img.android.pesdk.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

object ColorUtils {
    @JvmStatic
    @ColorInt
    fun getColor(context: Context, @ColorRes id: Int, theme: Resources.Theme?): Int = context.resources.getColor(id, theme)

    /** The relative luminance, 0 for black to 1 for white. */
    @JvmStatic
    fun calculateLuminance(@ColorInt color: Int): Double = Color.luminance(color).toDouble()
}
