/*
 * Lays out text in a celebration style on top of ObviLix2 by overriding its layout hooks: a
 * line-count cap derived from text length, line height cut to 70 percent, round-robin font choice
 * per word, and line creation that wraps each line in a TextBlock. layoutText resets masked and
 * spacing before handing off to the superclass, so each layout starts from the same state.
 */
package app.obvilix

import android.os.Parcel
import android.os.Parcelable
import attributes.TextAttributes
import layout.LayoutBlock
import blocks.TextBlock
import text.TextLine
import asset.FontAsset
import model.Banderole
import model.LayoutResult

/**
 * Celebrate text design.
 *
 * This design builds on top of the design [ObviLix2]. Words displayed in the
 * "imgly_font_handycheera_regular" or "imgly_font_amberlight" font are rendered in upper case,
 * all other words are rendered as they are. The fonts are assigned to the words in turn.
 */
open class ObviLixCelebrate : ObviLix2 {

  private var masked = false

  constructor() : this(CELEBRATE_IDENTIFIER, DEFAULT_FONTS, DEFAULT_BANDEROLES)

  constructor(identifier: String, fonts: List<String>, banderoles: List<Banderole>) : super(identifier, fonts, banderoles) {
    // Runs after the superclass constructor, so zero bounds replace whatever it set.
    bounds.set(0f, 0f, 0f, 0f)
  }

  constructor(parcel: Parcel) : super(parcel) {
    bounds.set(0f, 0f, 0f, 0f)
  }

  /**
   * ObviLixCelebrateSimple sets this to true in createLines; the next layoutText clears it again.
   */
  fun setMasked(masked: Boolean) {
    this.masked = masked
  }

  override fun getMaxLineCount(words: TextLine): Int {
    // Integer division by 5, at least 1: a total length of 12 gives 2 lines, and a length of 3
    // gives 0, which is raised to 1.
    return (words.totalLength() / 5).coerceAtLeast(1)
  }

  override fun getLineHeight(words: TextLine): Int {
    // A superclass height of 20 gives 14, and 1 gives 0, which is raised to 1.
    return (super.getLineHeight(words) * 0.7F).toInt().coerceAtLeast(1)
  }

  override fun getFontForWord(index: Int, words: TextLine): FontAsset {
    // The modulo cycles the word index through the fonts: with the two defaults, indexes 0 and 2
    // get the first font and 1 and 3 get the second. An empty list makes the modulo throw.
    return fonts[index % fonts.size]
  }

  override fun createLine(words: TextLine, index: Int, width: Float, attributes: TextAttributes): LayoutBlock {
    // The line index is ignored; only the font in attributes decides the casing.
    return createFontLine(words, width, attributes)
  }

  private fun createFontLine(
    words: TextLine,
    width: Float,
    attributes: TextAttributes
  ): LayoutBlock {
    val newLine = when (attributes.font.getDisplayName()) {
      "imgly_font_handycheera_regular",
      "imgly_font_amberlight" -> words.upperCased()
      else -> words
    }
    return TextBlock(newLine, width, attributes)
  }

  override fun layoutText(text: String, width: Float): LayoutResult {
    masked = false
    // Set on every call before delegating, so each layout uses this spacing whatever changed it
    // earlier.
    spacing = 0.033333335F
    return super.layoutText(text, width)
  }

  companion object {
    const val CELEBRATE_IDENTIFIER = "imgly_text_design_celebrate"

    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixCelebrate> =
      object : Parcelable.Creator<ObviLixCelebrate> {
        override fun createFromParcel(source: Parcel): ObviLixCelebrate = ObviLixCelebrate(source)
        override fun newArray(size: Int): Array<ObviLixCelebrate?> = arrayOfNulls(size)
      }

    private val DEFAULT_FONTS =
      listOf(
        "imgly_font_handycheera_regular",
        "imgly_font_rasa_regular"
      )

    private val DEFAULT_BANDEROLES =
      listOf(Banderole.CELEBRATE_PRIMARY, Banderole.CELEBRATE_SECONDARY)

    /**
     * Lets subclasses pass the same banderoles to this class's constructor without reaching the
     * private list.
     */
    @JvmStatic
    protected fun getDefaultBanderoles(): List<Banderole> = DEFAULT_BANDEROLES
  }
}
