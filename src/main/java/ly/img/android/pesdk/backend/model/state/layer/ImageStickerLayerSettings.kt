package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import asset.StickerAsset
import asset.StickerGroupAsset
import license.Feature
import license.SettingsHolder
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer
import ly.img.android.pesdk.backend.layer.ImageStickerLayer
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.ThreadUtils
import backgroundremoval.BackgroundRemovalSupport

/**
 * The settings class for image sticker.
 * It configures an image sticker and its variants.
 */
open class ImageStickerLayerSettings : SpriteLayerSettings {

  /**
   * Applies a new sticker config in the background and resets the layer if needed.
   */
  class StickerSourceTask(name: String, private val settings: ImageStickerLayerSettings,
    private val rawValue: StickerAsset)
    : ThreadUtils.BackgroundTask(name) {

    override fun run() {
      settings.configLock.withLock {
        // May overwrite variant with the index found inside the matching group, so the later
        // modulo works on that index.
        val newConfig: StickerAsset = settings.findMatchingVariant(rawValue)

        // If sticker is null then it is not set at all, so, we will not detach or attach
        val shouldDetach = settings.stickerConfig?.let {
          val newIsGIF = newConfig.stickerSource.imageFormat == ImageFileFormat.GIF
          val oldIsGIF = settings.stickerConfig?.stickerSource?.imageFormat == ImageFileFormat.GIF

          // Only a change between GIF and non-GIF stickers needs a layer reset
          newIsGIF != oldIsGIF
        } == true
        if (shouldDetach) {
          settings.dispatchDetach()
          // Detach is dispatched before taking the layer lock; reattach happens after the lock is
          // released, keeping the reverse order.
          settings.layerLock.lock()
          settings.resetLayer()
        }

        settings.stickerConfig = newConfig
        // Kept in step with the config so cycleVariant and hasMultipleVariants see the new count.
        settings.variantCount = newConfig.size()
        // Keep the variant inside the new variant count.
        settings.variant = settings.variant % newConfig.size()

        if (shouldDetach) {
          settings.layerLock.unlock()
          settings.dispatchAttach()
        }

        settings.notifyChanged("ImageStickerLayerSettings.CONFIG")
      }
    }
  }

  private var stickerSizeValue: Double by settingsProperty(0.75, RevertStrategy.PRIMITIVE)

  /**
   * Configs for the image sticker
   */
  private var stickerConfigValue: StickerAsset? by settingsProperty<StickerAsset?>(null, RevertStrategy.CLONE_REVERT)

  /**
   * Config can be a single sticker or a sticker group. For sticker groups it will be the
   * currently selected sticker, otherwise the config itself.
   */
  open val activeSticker: StickerAsset
    get() = stickerConfig.let { config ->
      (config as? StickerGroupAsset)?.itemAt(variant) ?: stickerConfig
    }!!

  /**
   * NONE means undo and redo never restore this value.
   */
  var serializeAspect: Double by settingsProperty(1.0, RevertStrategy.NONE)

  /**
   * Index of the selected variant.
   */
  private var variant: Int by settingsProperty(0, RevertStrategy.PRIMITIVE)

  /**
   * Not a SettingDelegate, so it is not reverted with history; it is derived from stickerConfig.
   */
  private var variantCount = 1
    get() = stickerConfig?.size() ?: field

  private var removeBackground: Boolean by settingsProperty(false, RevertStrategy.PRIMITIVE, true, "ImageStickerLayerSettings.REMOVE_BACKGROUND")

  /**
   * UNKNOWN sends no event; only a definite YES or NO notifies listeners.
   */
  var backgroundRemovalSupport: BackgroundRemovalSupport = BackgroundRemovalSupport.UNKNOWN
    set(value) {
      field = value
      when (value) {
        BackgroundRemovalSupport.YES -> notifyChanged("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
        BackgroundRemovalSupport.NO -> notifyChanged("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")
        else -> {}
      }
    }

  private val configLock = ReentrantLock()

  val isBackgroundRemoved: Boolean
    get() = removeBackground

  /**
   * The sticker config / sticker-group.
   */
  open var stickerConfig: StickerAsset?
    get() = stickerConfigValue
    set(value) {
      stickerConfigValue = value
    }

  /**
   * For example, a stored size of 3.0 reads as 2.5 and 0.01 reads as 0.05 with the default bounds.
   * The raw value stays stored unclamped.
   */
  val clampedScale: Double
    get() = ClampUtils.clamp(stickerSizeValue, minScale, maxScale)

  val hasMultipleVariants: Boolean
    get() = variantCount > 1

  override fun hasChanges(): Boolean = true

  final override fun isAllowed() = isConfigEnabled(Feature.STICKER)

  override fun getLayerName(): String = "imgly_tool_sticker_options"

  override fun getScale(): Float = 1f

  override fun getLayerStateId(): Int? = 4

  override fun isUiVisible(): Boolean = false

  protected override fun createLayer(): LayerBehavior {
    val newConfig: StickerAsset = findMatchingVariant(activeSticker)

    // Apply the found sticker group if the active sticker was matched inside one
    if (newConfig != activeSticker) {
      setStickerSourceAsync(newConfig)
    }

    // Only the VESDK configuration tries the animated GL layer; if that class cannot be loaded,
    // the static layer is used instead.
    return if (configType == SettingsHolder.VESDK) {
      try {
        AnimatedStickerGlLayer::class.java
          .getConstructor(StateHandler::class.java, ImageStickerLayerSettings::class.java)
          .newInstance(stateHandler!!, this) as LayerBehavior
      } catch (e: ClassNotFoundException) {
        ImageStickerLayer(stateHandler!!, this)
      }
    } else {
      ImageStickerLayer(stateHandler!!, this)
    }
  }

  @Keep
  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  @Keep
  constructor(stickerConfig: StickerAsset) : this() {
    this.stickerConfig = stickerConfig
    variantCount = stickerConfig.size()
  }

  public override fun clone(): Any = super.clone()

  override fun describeContents(): Int = 0

  override fun namespaceEvent(event: String): String = "ImageStickerLayerSettings.$event"

  /**
   * Finds the sticker group that contains the raw value and selects the matching variant.
   * @param rawValue asset raw value
   * @return the matching group or the input asset
   */
  private fun findMatchingVariant(rawValue: StickerAsset): StickerAsset {
    // Only assets with a subtitle are looked up as members of a group; the subtitle is used as the
    // group id in AssetConfig.
    rawValue.subtitle?.also { subTitle ->
      (stateHandler.getStateModel(AssetConfig::class.java)
        .findAsset(StickerAsset::class.java, subTitle) as? StickerGroupAsset)?.also { group ->
        (0 until group.size()).forEach { index ->
          if (group.itemAt(index).getDisplayName() == rawValue.getDisplayName()) {
            variant = index
            // Returning the group rather than the item makes stickerConfig a group, so
            // activeSticker resolves the item through variant.
            return group
          }
        }
      }
    }
    return rawValue
  }

  /**
   * Sets the sticker position, rotation and size. The size is clamped to the range from
   * [minScale] to [maxScale] by [clampedScale].
   */
  open fun setTransform(stickerX: Double, stickerY: Double, stickerAngle: Float,
    stickerSize: Double): ImageStickerLayerSettings {
    this.normalizedXValue = stickerX
    this.normalizedYValue = stickerY
    stickerSizeValue = stickerSize
    rotationValue = stickerAngle
    hasInitialPosition = true
    notifyChanged("ImageStickerLayerSettings.SpriteLayer.POSITION")
    notifyChanged("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  /**
   * Select next sticker variant.
   */
  fun cycleVariant() {
    // Wraps past the last variant back to zero, e.g. variant 2 with variantCount 3 becomes 0.
    // variantCount starts at 1, so with a single sticker the variant stays 0.
    variant = (variant + 1) % variantCount
    notifyChanged("ImageStickerLayerSettings.CONFIG")
  }

  /**
   * Sets the sticker config in the background, for instance retrieved from the {@link AssetConfig}.
   * @param rawValue A sticker-asset or sticker-group config.
   */
  open fun setStickerSourceAsync(rawValue: StickerAsset) {
    // invoke starts the task under its name; the task takes configLock, so concurrent source
    // changes are applied one after another.
    StickerSourceTask("Set_Sticker_Source" + System.identityHashCode(null), this, rawValue).invoke()
  }

  fun toggleBackgroundRemoval() {
    setBackgroundRemoved(!isBackgroundRemoved)
  }

  /**
   * Sets whether the background of the image sticker should be removed.
   *
   * @param backgroundRemoved whether the background should be removed
   */
  fun setBackgroundRemoved(backgroundRemoved: Boolean) {
    removeBackground = backgroundRemoved
  }

  companion object {

    private val notLoadedSticker = StickerAsset("sticker_not_loaded",
      ImageSource.create(ly.img.android.R.drawable.imgly_icon_wait))

    /**
     * The minimal scale of the sticker.
     */
    @JvmField
    var minScale = 0.05

    /**
     * The maximal scale of the sticker.
     */
    @JvmField
    var maxScale = 2.5

    @JvmField
    val CREATOR = object : Parcelable.Creator<ImageStickerLayerSettings> {
      override fun createFromParcel(source: Parcel): ImageStickerLayerSettings = ImageStickerLayerSettings(source)

      override fun newArray(size: Int): Array<ImageStickerLayerSettings?> = arrayOfNulls(size)
    }
  }
}
