/*
 * Narrows the equal-width design to the single font "imgly_font_ultra" and zero bounds.
 * getStyleSet returns the private style field, which starts as null and is not assigned anywhere
 * in this class, so the parent's border presets are never returned. With only one font, the
 * parent's petit script replacement never applies.
 */
package app.obvilix

import android.os.Parcel
import android.os.Parcelable
import overlay.OverlayRenderer

/**
 * This design uses the design [ObviLixEqualWidth] as base. It changes the list
 * of fonts to "imgly_font_ultra" only and resets the bounds.
 */
open class ObviLixEqualWidthFat : ObviLixEqualWidth {

  private var style: OverlayRenderer? = null

  constructor() : this(EQUAL_WIDTH_FAT_IDENTIFIER, EQUAL_WIDTH_FAT_FONTS)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    // Overrides the 0.1 margins that the ObviLixEqualWidth constructor sets just before.
    bounds.set(0f, 0f, 0f, 0f)
  }


  constructor(parcel: Parcel) : super(parcel) {
    bounds.set(0f, 0f, 0f, 0f)
  }

  override fun getStyleSet(): OverlayRenderer? {
    return style
  }

  companion object {
    const val EQUAL_WIDTH_FAT_IDENTIFIER = "imgly_text_design_equal_width_fat"

    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixEqualWidthFat> =
      object : Parcelable.Creator<ObviLixEqualWidthFat> {
        override fun createFromParcel(source: Parcel): ObviLixEqualWidthFat = ObviLixEqualWidthFat(source)
        override fun newArray(size: Int): Array<ObviLixEqualWidthFat?> = arrayOfNulls(size)
      }

    private val EQUAL_WIDTH_FAT_FONTS =
      listOf("imgly_font_ultra")
  }
}
