/*
 * Extends the Celebrate design by putting a decorative image sticker, as wide as the text and half
 * as tall, above the text lines, and by building some short lines as masked blocks. createLines
 * sets masked, reads the image property, builds and refreshes the sticker, lets the superclass
 * build the lines and then inserts the sticker first. For each line, createLine switches very
 * short text to the rasa font, then picks a masked block or falls back to Celebrate's casing
 * rules.
 */
package app.obvilix

import android.os.Parcel
import android.os.Parcelable
import attributes.TextAttributes
import layout.LayoutBlock
import text.TextLine
import asset.FontAsset
import utils.getAsset
import sticker.DecorativeImageSticker
import ly.img.android.pesdk.backend.decoder.ImageSource
import properties.BoolProperty
import properties.ListProperty
import properties.register

open class ObviLixCelebrateSimple : ObviLixCelebrate {

  constructor() : this(SIMPLE_IDENTIFIER, SIMPLE_FONTS)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts, getDefaultBanderoles()) {
    bounds.set(0f, 0f, 0f, 0f)
  }

  constructor(parcel: Parcel) : super(parcel) {
    bounds.set(0f, 0f, 0f, 0f)
  }

  var images: List<ImageSource> = listOf(
    DecorativeImageSticker.decorativeImage5,
    DecorativeImageSticker.decorativeImage6,
    DecorativeImageSticker.decorativeImage7
  )
    private set

  /**
   * Offers the images list through a lambda and registers it with propertyOwner; its value picks
   * the sticker image.
   */
  private val imageProvider: ListProperty<ImageSource> =
    ListProperty({ images }).register(propertyOwner)

  private val randomizer: BoolProperty =
    BoolProperty(2, 1).register(propertyOwner)

  override fun createLine(words: TextLine, index: Int, width: Float, attributes: TextAttributes): LayoutBlock {
    if (words.totalLength() < 4) {
      // Mutates the passed attributes, so the steps below see rasa; for example "Hi!" (length 3)
      // is switched to rasa. Rasa is not one of the fonts Celebrate upper-cases, so such lines
      // keep their casing.
      attributes.font = assetConfig.getRequiredAsset(FontAsset::class.java, "imgly_font_rasa_regular")
    }

    // Read once per line, so lines in the same layout can differ.
    val wordMask = randomizer.value

    // A line of length 10 in a non-compact design with a true mask becomes a masked block; a
    // length of 13 or more falls through to Celebrate's line.
    if (words.totalLength() < 13 && !isCompact && wordMask) {
      return createBlock(words, ObviLix2.Masking.masked, width, attributes)
    }
    return super.createLine(words, index, width, attributes)
  }

  override fun createLines(lines: ArrayList<TextLine>, width: Float): MutableList<LayoutBlock> {
    // Set before the superclass builds the lines.
    setMasked(true)
    val imageIndex = imageProvider.value
    val stickerBlock = DecorativeImageSticker(width, width * 0.5F, imageIndex, true)
    stickerBlock.refresh()
    val result = super.createLines(lines, width)
    // Inserted at index 0 after the lines are built, so the sticker block comes before all text
    // blocks.
    result.add(0, stickerBlock)

    return result
  }

  companion object {
    const val SIMPLE_IDENTIFIER = "imgly_text_design_celebrate_simple"

    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixCelebrateSimple> =
      object : Parcelable.Creator<ObviLixCelebrateSimple> {
        override fun createFromParcel(source: Parcel): ObviLixCelebrateSimple = ObviLixCelebrateSimple(source)
        override fun newArray(size: Int): Array<ObviLixCelebrateSimple?> = arrayOfNulls(size)
      }

    private val SIMPLE_FONTS =
      listOf(
        "imgly_font_amberlight",
        "imgly_font_rasa_regular"
      )
  }
}
