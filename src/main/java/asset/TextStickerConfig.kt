/*
 * Holds a text sticker's settings, all mutable, and parcels them in constructor order. typeface
 * reads the font on every call, so assigning a new font changes what it returns.
 */
package asset

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable

/**
 * A text sticker: its text, alignment, font and colours. The font's typeface is loaded on first
 * use, or ahead of it by [cacheExternalFont].
 */
class TextStickerConfig(
  var text: String,
  var align: Paint.Align,
  var font: FontAsset,
  var color: Int,
  var backgroundColor: Int
) : Parcelable {

  val typeface: Typeface
    get() = font.typeface

  /** Loads the font's typeface, so that a later read of [typeface] does not wait for it. */
  fun cacheExternalFont() {
    // Reading the property is enough, since FontAsset.getTypeface keeps what it loaded.
    font.typeface
  }

  /**
   * Reads follow writeToParcel: text, alignment ordinal, font, colour and background colour.
   */
  private constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    Paint.Align.values()[parcel.readInt()],
    parcel.readParcelable(FontAsset::class.java.classLoader)!!,
    parcel.readInt(),
    parcel.readInt()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(text)
    dest.writeInt(align.ordinal)
    dest.writeParcelable(font, flags)
    dest.writeInt(color)
    dest.writeInt(backgroundColor)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<TextStickerConfig> {
      override fun createFromParcel(source: Parcel) = TextStickerConfig(source)
      override fun newArray(size: Int) = arrayOfNulls<TextStickerConfig>(size)
    }
  }
}
