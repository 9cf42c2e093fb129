/*
 * Keeps a text split into lines together with its paint. The bounds are the widest measured line
 * by the line count times the font spacing. Workers see changes only after update copies the paint
 * and lines into the WorkerSafe under its lock. A render pass then takes its own copy with
 * acquire, whose paint it may restyle for an outline.
 */
package text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.InputFilter
import android.text.TextPaint
import app.geometry.MultiRect

/**
 * Measures and draws a text of one or more lines (split at line breaks) with its [paint]. The
 * lines are drawn from the top left of their bounds; a line is placed by the paint's alignment.
 * [update] hands the state to the [WorkerSafe] copy that worker threads measure and draw with.
 */
class TextMeasure {
  val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

  var text: String = ""
    private set

  /**
   * Starts as one empty line, and split always returns at least one part, so maxOf never meets an
   * empty list.
   */
  private var lines = listOf("")
  private val workerSafe = WorkerSafe()

  /** The font size of the paint, in pixels. */
  val textSize: Float
    get() = paint.textSize

  fun setTextSize(size: Int) {
    paint.textSize = size.toFloat()
  }

  /** The height of one line. */
  fun getLineHeight(): Float = paint.fontSpacing

  /**
   * The default font flags draw the text as the font's hinted glyphs; without them the glyphs are
   * laid out unhinted and subpixel-placed, so they keep their shape when the text is scaled.
   */
  fun setFontFlags(useDefault: Boolean) {
    val scalable = Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG
    // With useDefault the linear and subpixel flags are cleared; otherwise both are set. Every
    // other flag is kept.
    paint.flags = if (useDefault) paint.flags and scalable.inv() else paint.flags or scalable
  }

  /** Sets the text, taking the typeface, size and alignment of [paint] when it is another one. */
  @JvmOverloads
  fun setText(text: String, useDefaultFontFlags: Boolean, paint: Paint = this.paint) {
    // set copies every attribute, the flags included, which is why the font flags are applied
    // after it.
    if (paint !== this.paint) this.paint.set(paint)
    setFontFlags(useDefaultFontFlags)
    this.text = text
    lines = text.split('\n')
  }

  /** The text size at which the widest line is [width] wide. */
  fun getTextSize(width: Int): Float {
    val widest = lines.maxOf { paint.measureText(it) }
    // At size 40 with a widest line of 200, a width of 400 gives 80. An empty text measures 0 and
    // keeps the current size.
    return if (widest > 0f) textSize * width / widest else textSize
  }

  /** Sets [rect] to the bounds of the text, its top left at 0, 0. */
  fun obtain(rect: MultiRect): MultiRect = measure(paint, lines, rect)

  /** Hands the current text and paint to the worker-safe copy. */
  fun update() {
    workerSafe.set(paint, lines)
  }

  fun getWorkerSafe(): WorkerSafe = workerSafe

  /** A copy of the measure's state, taken at the last [update], for use off the main thread. */
  class WorkerSafe internal constructor() {
    val paint = TextPaint()
    private var lines = listOf("")

    @Synchronized
    internal fun set(paint: Paint, lines: List<String>) {
      this.paint.set(paint)
      // The list is kept by reference. TextMeasure only replaces its list in setText and never
      // changes it, so this copy stays as it was.
      this.lines = lines
    }

    /** A copy of this state of its own, that one render pass may change the paint of. */
    @Synchronized
    fun acquire(): WorkerSafe = WorkerSafe().also { it.set(paint, lines) }

    @Synchronized
    fun obtain(rect: MultiRect): MultiRect = measure(paint, lines, rect)

    /** The text bounds with a margin of a fifth of the text size, which outlines draw into. */
    fun obtainRealRectWithBounds(): MultiRect = obtain(MultiRect.obtain()).expand(paint.textSize / 5)

    /** Draws the lines; [outline] draws them widened by a stroke of the margin's width. */
    @Synchronized
    fun draw(canvas: Canvas, outline: Boolean) {
      val style = paint.style
      val strokeWidth = paint.strokeWidth
      if (outline) {
        paint.style = Paint.Style.FILL_AND_STROKE
        // This is a fifth of the text size, the same margin obtainRealRectWithBounds adds: at size
        // 40 the stroke is 8 wide. Style and stroke width are put back at the end.
        paint.strokeWidth = paint.textSize / 5
      }
      val width = lines.maxOf { paint.measureText(it) }
      val x = when (paint.textAlign) {
        Paint.Align.CENTER -> width / 2
        Paint.Align.RIGHT -> width
        else -> 0f
      }
      // ascent is negative, so the first line's top sits at 0. With ascent -30 and spacing 40 the
      // baselines fall at 30, 70 and 110.
      lines.forEachIndexed { i, line ->
        canvas.drawText(line, x, i * paint.fontSpacing - paint.ascent(), paint)
      }
      paint.style = style
      paint.strokeWidth = strokeWidth
    }
  }

  companion object {
    private fun measure(paint: Paint, lines: List<String>, rect: MultiRect): MultiRect {
      rect.set(0f, 0f, lines.maxOf { paint.measureText(it) }, lines.size * paint.fontSpacing)
      return rect
    }

    /** Emoji: pictographs outside the basic plane, the symbol and dingbat blocks, and their joiners. */
    private fun isEmoji(codePoint: Int) = Character.isSupplementaryCodePoint(codePoint) ||
        codePoint in 0x2600..0x27BF || codePoint == 0x200D || codePoint == 0xFE0F

    /** True if the text holds emoji, which bring their own colours and are set off by an outline. */
    @JvmStatic
    fun hasOutline(text: String): Boolean = text.codePoints().anyMatch(::isEmoji)

    /** An input filter that drops emoji, which the text renderer does not draw. */
    @JvmStatic
    fun createFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
      val kept = StringBuilder()
      source.subSequence(start, end).codePoints().forEach { if (!isEmoji(it)) kept.appendCodePoint(it) }
      // Both lengths count UTF-16 chars. For an a, an emoji outside the basic plane and a b, four
      // chars come in and two stay, so "ab" replaces the input; null keeps the input as typed.
      if (kept.length == end - start) null else kept
    }
  }
}
