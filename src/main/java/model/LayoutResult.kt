package model

import app.geometry.MultiRect
import layout.LayoutBlock
import layout.Size
import overlay.OverlayRenderer

/**
 * A laid out text design: its blocks from top to bottom, its whole size, the insets around the
 * blocks and the spacing between them (both relative to the width), and the overlay drawn
 * behind the blocks.
 */
class LayoutResult(
    val blocks: List<LayoutBlock>,
    val size: Size,
    val bounds: MultiRect,
    val spacing: Float,
    val overlay: OverlayRenderer?
)
