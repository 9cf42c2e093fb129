/*
 * Stores a text sticker's config and its transform as settings kept in the history. Changes are
 * announced as events prefixed by namespaceEvent. setRelativeTransform writes all placement values
 * together and marks the position as set. refreshText only signals that the config was edited in
 * place. setRelativeRadius changes just the radius. createLayer builds the TextLayerRenderer for
 * these settings.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import asset.TextStickerConfig
import license.Feature
import ly.img.android.pesdk.backend.layer.TextLayerRenderer
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of a text sticker: its [textStickerConfig], and its place, rotation, scale and radius on the
 * image, relative to the image's size.
 *
 * @param parcel A [Parcel] custom object to restore [State]
 */
open class TextLayerSettings @Keep @JvmOverloads constructor(parcel: Parcel? = null) :
  SpriteLayerSettings(parcel) {

  /**
   * Creates the defaults through the no-argument constructor first, then stores the config.
   * Without a config, textStickerConfig throws.
   */
  @Keep
  constructor(textConfig: TextStickerConfig) : this() {
    textConfigValue = textConfig
  }

  /**
   * With CLONE_REVERT, the history holds a Parcel copy of the config, so later in-place edits of
   * the config do not alter saved steps.
   */
  private var textConfigValue: TextStickerConfig? by ImglySettings.SettingsValue<TextStickerConfig?>(
    null, TextStickerConfig::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf("TextLayerSettings.CONFIG"), null, null, null, null, null
  )

  /** A negative scale means the sticker has no size yet: the renderer sizes it from its text. */
  private var scaleValue: Double by ImglySettings.SettingsValue(
    -1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Stays 0 until setRelativeTransform or setRelativeRadius writes it.
   */
  private var radiusValue: Double by ImglySettings.SettingsValue(
    0.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Throws a NullPointerException while no config is stored, for example after only the
   * no-argument constructor ran.
   */
  val textStickerConfig: TextStickerConfig
    get() = textConfigValue!!

  /** Redraws the text after its config was changed in place (text, font, colours, alignment). */
  fun refreshText() {
    // Nothing is stored here: the caller already changed the config object, and this only fires
    // its event.
    notifyChanged("TextLayerSettings.CONFIG")
  }

  fun normalizedScale(): Double = scaleValue

  fun normalizedRadius(): Double = radiusValue

  /** The colour the text texture is drawn with: white, as the texture holds the text's own colours. */
  fun textColor(): Int = Color.WHITE

  /** Sets the place, rotation, scale and radius, relative to the image's size. */
  fun setRelativeTransform(x: Double, y: Double, rotation: Float, scale: Double, radius: Double) {
    // All five values are written before either event fires, so listeners never see a half-updated
    // transform.
    hasInitialPosition = true
    normalizedXValue = x
    normalizedYValue = y
    rotationValue = rotation
    scaleValue = scale
    radiusValue = radius
    notifyChanged("TextLayerSettings.SpriteLayer.POSITION")
    notifyChanged("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")
  }

  fun setRelativeRadius(radius: Double) {
    radiusValue = radius
    // Only the radius changes. It is announced as a bounding-box change, not as a position change.
    notifyChanged("TextLayerSettings.BOUNDING_BOX")
  }

  /**
   * Throws if these settings are not attached to a handler yet.
   */
  override fun createLayer(): LayerBehavior = TextLayerRenderer(getStateHandler()!!, this)

  /**
   * Always true, so any text layer counts as a change.
   */
  override fun hasChanges(): Boolean = true

  override fun isUiVisible() = false

  /**
   * Final, so subclasses cannot bypass the TEXT feature check.
   */
  final override fun isAllowed() = isFeatureAllowed(Feature.TEXT)

  /**
   * For example, "CONFIG" becomes "TextLayerSettings.CONFIG".
   */
  override fun namespaceEvent(event: String): String = "TextLayerSettings.$event"

  override fun getLayerName(): String = "imgly_tool_text_options"

  override fun describeContents(): Int = 0

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<TextLayerSettings> {
      override fun createFromParcel(source: Parcel): TextLayerSettings = TextLayerSettings(source)

      override fun newArray(size: Int): Array<TextLayerSettings?> = arrayOfNulls(size)
    }
  }
}
