/*
 * Draws one chunk of a frame onto a canvas whose origin stands for the chunk's top-left corner.
 * When the asset carries a nested frameConfig, BorderDrawer does the drawing. Otherwise PartDrawer
 * draws the asset itself. The canvas state is saved before the translation and restored
 * afterwards.
 */
package app.frame.border

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import asset.FrameAsset

object ChunkRenderer {
    @JvmStatic
    fun drawChunk(
        frameConfig: FrameAsset,
        canvas: Canvas,
        drawRegion: Rect,
        chunkRect: RectF,
        alpha: Float,
        paint: Paint? = null,
    ) {
        val drawPaint =
            paint ?: Paint().apply {
                isAntiAlias = false
                isFilterBitmap = true
            }
        canvas.save()
        try {
            // For example, with chunkRect at (512, 256), content at that point lands at canvas (0,
            // 0).
            canvas.translate(-chunkRect.left, -chunkRect.top)
            val companion = frameConfig.frameConfig
            if (companion != null) {
                BorderDrawer(companion).draw(canvas, drawRegion, chunkRect, alpha, drawPaint)
            } else {
                PartDrawer(frameConfig).drawLayer(canvas, drawRegion, chunkRect, alpha, drawPaint)
            }
        } finally {
            // Runs in finally, so the translation is undone even when a drawer throws.
            canvas.restore()
        }
    }
}
