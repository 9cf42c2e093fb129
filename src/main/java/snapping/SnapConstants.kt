/*
 * Holds the three guide colors that SnapHelper resolves when it builds its paints.
 */
package snapping

import license.ColorValues

object SnapConstants {
    @JvmField
    var GUIDE_COLOR = ColorValues.guideColor
    @JvmField
    var ROTATION_COLOR = ColorValues.rotationColor
    @JvmField
    var BOUNDS_COLOR = ColorValues.boundsColor
}
