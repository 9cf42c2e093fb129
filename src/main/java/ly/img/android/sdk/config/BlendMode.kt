package ly.img.android.sdk.config

import java.io.IOException

enum class BlendMode {
    /**
     * The {@code COLORBURN} blending mode
     */
    COLORBURN,

    /**
     * The {@code DARKEN} blending mode
     */
    DARKEN,

    /**
     * The {@code HARDLIGHT} blending mode
     */
    HARDLIGHT,

    /**
     * The {@code LIGHTEN} blending mode
     */
    LIGHTEN,

    /**
     * The {@code MULTIPLY} blending mode
     */
    MULTIPLY,

    /**
     * The {@code NORMAL} blending mode
     */
    NORMAL,

    /**
     * The {@code OVERLAY} blending mode
     */
    OVERLAY,

    /**
     * The {@code SCREEN} blending mode
     */
    SCREEN,

    /**
     * The {@code SOFTLIGHT} blending mode
     */
    SOFTLIGHT
  ;

    /**
     * Computed once per constant on first access. The when is exhaustive, so adding a constant
     * will not compile until it is mapped here.
     */
    val native: blend.BlendMode by lazy {
        when (this) {
            COLORBURN -> blend.BlendMode.COLOR_BURN
            DARKEN -> blend.BlendMode.DARKEN
            HARDLIGHT -> blend.BlendMode.HARD_LIGHT
            LIGHTEN -> blend.BlendMode.LIGHTEN
            MULTIPLY -> blend.BlendMode.MULTIPLY
            NORMAL -> blend.BlendMode.NORMAL
            OVERLAY -> blend.BlendMode.OVERLAY
            SCREEN -> blend.BlendMode.SCREEN
            SOFTLIGHT -> blend.BlendMode.SOFT_LIGHT
        }
    }

    /**
     * These are the lowercase constant names without separators, unlike the native names, which
     * use underscores such as COLOR_BURN.
     */
    fun toValue(): String = when (this) {
        COLORBURN -> "colorburn"
        DARKEN -> "darken"
        HARDLIGHT -> "hardlight"
        LIGHTEN -> "lighten"
        MULTIPLY -> "multiply"
        NORMAL -> "normal"
        OVERLAY -> "overlay"
        SCREEN -> "screen"
        SOFTLIGHT -> "softlight"
    }

    companion object {
        /**
         * The match is exact and must mirror toValue. Unknown strings throw IOException instead of
         * falling back to NORMAL.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): BlendMode = when (value) {
            "colorburn" -> COLORBURN
            "darken" -> DARKEN
            "hardlight" -> HARDLIGHT
            "lighten" -> LIGHTEN
            "multiply" -> MULTIPLY
            "normal" -> NORMAL
            "overlay" -> OVERLAY
            "screen" -> SCREEN
            "softlight" -> SOFTLIGHT
            else -> throw IOException("Cannot deserialize BlendMode")
        }
    }
}
