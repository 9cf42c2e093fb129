/*
 * The enum only names the nine modes and holds no blending formula itself.
 */
package blend

/** How a layer's colours are blended over the image below it. */
enum class BlendMode {
    NORMAL, COLOR_BURN, DARKEN, HARD_LIGHT, LIGHTEN, MULTIPLY, OVERLAY, SCREEN, SOFT_LIGHT
}
