package layout

import app.geometry.MultiRect
import asset.FontAsset

/**
 * A part of a block: a text (empty for an image) and the frame it fills, in block coordinates.
 */
class Segment(val text: String, val frame: MultiRect, val font: FontAsset)
