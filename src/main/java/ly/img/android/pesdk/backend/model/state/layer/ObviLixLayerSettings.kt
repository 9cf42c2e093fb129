package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import license.Feature
import ly.img.android.pesdk.backend.layer.ObviLixSpriteLayer
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import app.obvilix.ObviLix
import ly.img.android.pesdk.utils.clamp

/**
 * Settings class for sticker configuration.
 *
 * @param parcel A [Parcel] custom object to restore [State]
 */
open class ObviLixLayerSettings @Keep @JvmOverloads constructor(parcel: Parcel? = null) :
  SpriteLayerSettings(parcel) {

  /**
   * Create a new sticker layer from the sticker model data.
   */
  override fun createLayer(): LayerBehavior {
    // Requires a state handler to be attached; otherwise this throws.
    return ObviLixSpriteLayer(getStateHandler()!!, this)
  }

  /**
   * Bind a new sticker configuration to this model data.
   *
   * @param stickerConfig StickerConfig to bind
   */
  @Keep
  constructor(stickerConfig: ObviLix) : this() {
    // Runs after the primary constructor, so all delegated settings already hold their defaults.
    stickerConfigValue = stickerConfig
  }

  private var sizeValue: Double by ImglySettings.SettingsValue(
    0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  var padding: Double by ImglySettings.SettingsValue(
    0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.PADDING"), null, null, null, null, null
  )

  private var isObviLixInverted: Boolean by ImglySettings.SettingsValue(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * The [ObviLix] bound to this model data.
   */
  private var stickerConfigValue: ObviLix? by ImglySettings.SettingsValue<ObviLix?>(
    null, ObviLix::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null
  )


  /**
   * A negative value means no scale factor has been set; isScaleUnset relies on this.
   */
  private var scaleFactor: Double = -1.0

  var text: String by ImglySettings.SettingsValue(
    "", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.TEXT"), null, null, null, null, null
  )

  /**
   * Defaults to the creation time, so each new instance gets a different seed unless one is set.
   */
  var seed: Long by ImglySettings.SettingsValue(
    System.nanoTime(), Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )
    private set

  /**
   * The color of the text design.
   */
  var color: Int by ImglySettings.SettingsValue(
    Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.COLOR"), null, null, null, null, null
  )

  /**
   * Clamping happens on read only; sizeValue may hold values outside minSize..maxSize.
   */
  fun getClampedSize() = sizeValue.clamp(minSize, maxSize)

  /**
   * Set the relative size of the sticker.
   *
   * The sticker size is scaled from 0 to 1 where 0 is the minimum size and 1 is the maximum size
   * based on the smallest side of the output image.
   *
   * **Note:** The size can be larger than 1.0.
   *
   * @see getClampedSize
   * @param value The new relative size (1 means Math.min(width, height)).
   */
  fun setSize(value: Double) {
    sizeValue = value
    // The namespaced names are sent directly, so the plain SpriteLayer.* events are not sent here.
    notifyChanged("ObviLixLayerSettings.SpriteLayer.POSITION")
    notifyChanged("ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID")
  }

  fun setPaddingFromSize(value: Double) {
    // Stores padding relative to size, so that scaledPadding gives back the input: size 0.5 with
    // value 0.05 stores 0.1. A size of 0 gives infinity or NaN.
    padding = value / sizeValue
  }

  override fun getScale(): Float {
    return 1.0f
  }

  fun setScaleFactor(scaleFactor: Double) {
    this.scaleFactor = scaleFactor
  }

  /**
   * Returns true if no scale factor has been set.
   */
  fun isScaleUnset(): Boolean {
    return scaleFactor < 0.0
  }


  /**
   * Set the object size, position and rotation.
   *
   * @param stickerX     The normalized x position of the text design.
   * @param stickerY     The normalized y position of the text design.
   * @param stickerAngle The rotation of the text design in degrees.
   * @param stickerSize  The normalized size of the text design.
   * @return The settings object for method chaining
   * @see normalizedX
   * @see normalizedY
   *
   * @see rotation
   *
   * @see getClampedSize
   */
  open fun placeSticker(
    stickerX: Double,
    stickerY: Double,
    stickerAngle: Float,
    stickerSize: Double
  ): ObviLixLayerSettings {
    // Marks the layer as placed, so isPositioned reports true from now on.
    hasInitialPosition = true
    normalizedXValue = stickerX
    normalizedYValue = stickerY
    sizeValue = stickerSize
    rotationValue = stickerAngle
    notifyChanged("ObviLixLayerSettings.SpriteLayer.POSITION")
    notifyChanged("ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  /**
   * Set the [ObviLix] of the sticker.
   *
   * @param value ObviLix to set
   */
  var stickerConfig: ObviLix
    get() = stickerConfigValue!!
    set(value) {
      stickerConfigValue = value
      notifyChanged("ObviLixLayerSettings.CONFIG")
    }

  val scaledPadding: Double
    get() = padding * sizeValue

  override fun hasChanges(): Boolean {
    // Always reports changes, so this layer is never treated as unchanged.
    return true
  }

  override fun isUiVisible() = false

  final override fun isAllowed() = isFeatureAllowed(Feature.TEXT_DESIGN)


  fun setSeed(seed: Long?) {
    // A null seed throws here.
    this.seed = seed!!
    notifyChanged("ObviLixLayerSettings.SEED")
  }


  /**
   * Convert a state event into the proper namespace based on the
   * sticker category.
   *
   * @param event State event to namespace
   */
  override fun namespaceEvent(event: String): String {
    // Every event gets this prefix, so notifyEventChanged always also sends the namespaced copy.
    return "ObviLixLayerSettings.$event"
  }

  fun setInverted(isInverted: Boolean) {
    this.isObviLixInverted = isInverted
    notifyChanged("ObviLixLayerSettings.INVERT")
  }

  val isInverted: Boolean
    get() = isObviLixInverted

  override fun getLayerStateId(): Int? {
    return 12
  }

  override fun getLayerName(): String {
    return "imgly_tool_text_design_options"
  }

  override fun clone(): Any {
    return super.clone()
  }

  companion object {
    /*
     * Needed to create the Parcelable Class.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixLayerSettings> =
      object : Parcelable.Creator<ObviLixLayerSettings> {
        override fun createFromParcel(source: Parcel): ObviLixLayerSettings {
          return ObviLixLayerSettings(source)
        }

        override fun newArray(size: Int): Array<ObviLixLayerSettings?> {
          return arrayOfNulls(size)
        }
      }

    /**
     * Mutable and shared by all instances; changing minSize or maxSize affects getClampedSize
     * everywhere.
     */
    @JvmField
    var minSize = 0.05

    @JvmField
    var maxSize = 2.5
  }
}
