package app.obvilix

import android.os.Parcel
import android.os.Parcelable
import attributes.TextAttributes
import layout.LayoutBlock
import blocks.TextBlock
import text.TextLine
import asset.FontAsset
import utils.getAsset
import overlay.BorderDecoration
import overlay.OverlayRenderer
import properties.Property
import properties.register
import model.LayoutResult

/**
 * Equal width text design. The renderer uses random styling for every render.
 *
 * This design builds on top of the layout class [ObviLix]. The whole input text is
 * transformed to upper case, and the border style is picked from the [BorderDecoration] presets.
 */
open class ObviLixEqualWidth : ObviLix {

  /** Set once the font "imgly_font_petit_formal_script" has been used in the current layout. */
  private var petitSeen = false
  private val styleProvider: Property<BorderDecoration> =
    Property({ BorderDecoration.presets }).register(propertyOwner)

  constructor() : this(EQUAL_WIDTH_IDENTIFIER, EQUAL_WIDTH_FONTS)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    // Spacing and the 0.1 bounds on every side are set the same way in both constructors, so
    // designs created fresh and those restored from a parcel match.
    spacing = 0.025F
    bounds.setTop(0.1F)
    bounds.setLeft(0.1F)
    bounds.setBottom(0.1F)
    bounds.setRight(0.1F)
  }

  constructor(parcel: Parcel) : super(parcel) {
    spacing = 0.025F
    bounds.setTop(0.1F)
    bounds.setLeft(0.1F)
    bounds.setBottom(0.1F)
    bounds.setRight(0.1F)
  }

  override fun transformText(inputText: String): String {
    // The text is upper-cased after the parent's transform, so the words reach createLine already
    // in capitals.
    return super.transformText(inputText).uppercase()
  }

  /**
   * If the selected font is "imgly_font_petit_formal_script" the line is created from an
   * uppercase version of the words, otherwise from the words as they are.
   */
  override fun createLine(
    words: TextLine,
    index: Int,
    width: Float,
    attributes: TextAttributes
  ): LayoutBlock {
    // This mapping upper-cases words for the script font once more. The text was already
    // upper-cased in transformText.
    val newLine = when (attributes.font.getDisplayName()) {
      "imgly_font_petit_formal_script" -> words.upperCased()
      else -> words
    }
    return TextBlock(newLine, width, attributes)
  }

  /**
   * The font "imgly_font_petit_formal_script" is only allowed to be used once per layout.
   * Every further appearance is replaced by "imgly_font_bungee_inline".
   */
  override fun getFontForWord(index: Int, words: TextLine): FontAsset {
    val font = super.getFontForWord(index, words)
    // The first use of the script font in a layout is kept, and every later use becomes
    // "imgly_font_bungee_inline". This only works if petitSeen is cleared for each layout.
    when (font.getDisplayName()) {
      "imgly_font_petit_formal_script" -> {
        if (petitSeen) {
          return assetConfig.getRequiredAsset(FontAsset::class.java, "imgly_font_bungee_inline")
        } else {
          petitSeen = true
        }
      }
    }
    return font
  }

  override fun layoutText(text: String, width: Float): LayoutResult {
    // Clearing the flag here lets each new layout use the script font once more. Without it, only
    // the first layout ever made could use it.
    petitSeen = false

    return super.layoutText(text, width)
  }

  override fun getStyleSet(): OverlayRenderer? {
    return styleProvider.value
  }

  companion object {
    const val EQUAL_WIDTH_IDENTIFIER = "imgly_text_design_equal_width"

    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixEqualWidth> =
      object : Parcelable.Creator<ObviLixEqualWidth> {
        override fun createFromParcel(source: Parcel): ObviLixEqualWidth = ObviLixEqualWidth(source)
        override fun newArray(size: Int): Array<ObviLixEqualWidth?> = arrayOfNulls(size)
      }

    private val EQUAL_WIDTH_FONTS =
      listOf(
        "imgly_font_ultra",
        "imgly_font_bungee_inline",
        "imgly_font_petit_formal_script"
      )
  }
}
