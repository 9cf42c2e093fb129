/*
 * Holds a sprite layer's position, rotation, mirroring, color adjustments and start and end times
 * as settings values, and turns the color values into one lazily built ColorMatrix. Every setter
 * that feeds the matrix only marks it dirty; the next read of colorMatrix rebuilds it once and
 * sends SpriteLayer.COLOR_FILTER. Each event goes out under its plain name and again under the
 * subclass's namespaced name, so listeners of either form are reached. After revertTo restores
 * values, the filter is marked dirty, so the next read matches the restored state.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.utils.ColorMatrixFactory

/**
 * Base class for sticker data and information about the sticker position, rotation and color.
 *
 * @param parcel A [Parcel] custom object to restore [State]
 */
abstract class SpriteLayerSettings(parcel: Parcel? = null)
  : AbsLayerSettings(parcel) {

  /**
   * Convert a state event into the proper namespace based on the
   * sticker category.
   *
   * @param event State event to namespace
   */
  abstract fun namespaceEvent(event: String): String

  /**
   * Optional extra matrices: when not null, preMatrix is applied after the tint and before
   * saturation, and postMatrix last, after opacity.
   */
  private var preMatrix: ColorMatrix? = null
  private var postMatrix: ColorMatrix? = null

  protected var normalizedXValue: Double by ImglySettings.SettingsValue(
      0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  protected var normalizedYValue: Double by ImglySettings.SettingsValue(
      0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  protected var rotationValue: Float by ImglySettings.SettingsValue(
      0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Read through isPositioned; a subclass's placeSticker sets it to true once an explicit
   * placement is given.
   */
  protected var hasInitialPosition: Boolean by ImglySettings.SettingsValue(
      false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null
  )

  private var solidColorValue: Int by ImglySettings.SettingsValue(
      0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  private var colorizeColorValue: Int by ImglySettings.SettingsValue(
      0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Starts as true, so the first read of colorMatrix builds the matrix even if no setter was
   * called.
   */
  private val colorFilterDirty = AtomicBoolean(true)
  /**
   * Reset and rebuilt in place, so every caller of colorMatrix gets this same instance and sees
   * later rebuilds.
   */
  private val colorMatrixValue: ColorMatrix by ImglySettings.SettingsValue(
      ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  private var opacityValue: Float by ImglySettings.SettingsValue(
      1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  private var contrastValue: Float by ImglySettings.SettingsValue(
      0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  private var brightnessValue: Float by ImglySettings.SettingsValue(
      0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  private var saturationValue: Float by ImglySettings.SettingsValue(
      0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  private var horizontalMirrored: Boolean by ImglySettings.SettingsValue(
      false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  var startTimeInNano: Long by ImglySettings.SettingsValue(
      0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.START_TIME"), null, null, null, null, null
  )

  private var endTimeInNanoValue: Long by ImglySettings.SettingsValue(
      -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.END_TIME"), null, null, null, null, null
  )

  open fun flipHorizontal(): SpriteLayerSettings {
    // Only need to flip mirror flag here
    horizontalMirrored = !isHorizontalMirrored()
    notifyEventChanged("SpriteLayer.FLIP_HORIZONTAL")
    notifyEventChanged("SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  /**
   * A 180 degree turn plus a horizontal mirror gives a vertical flip; for example, rotation 270
   * becomes (270 + 180) % 360 = 90 and the mirror flag toggles.
   */
  open fun flipVertical(): SpriteLayerSettings {
    // Rotate by 180 degree and mirror along the horizontal
    rotationValue = (rotationValue + 180) % 360
    horizontalMirrored = !isHorizontalMirrored()
    notifyEventChanged("SpriteLayer.FLIP_VERTICAL")
    notifyEventChanged("SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  open fun isHorizontalMirrored(): Boolean = horizontalMirrored

  open fun getRotationAngle(): Float = rotationValue

  var rotation: Float
    get() = rotationValue
    set(value) {
      rotationValue = value
      notifyEventChanged("SpriteLayer.POSITION")
      notifyEventChanged("SpriteLayer.PLACEMENT_INVALID")
    }

  /**
   * Goes through the rotation setter so the position events fire, and returns this for chaining.
   */
  open fun setStickerRotation(stickerRotation: Float): SpriteLayerSettings {
    rotation = stickerRotation
    return this
  }

  open fun updateColorizeColor(color: Int) {
    colorizeColor = color
  }

  open fun updateSolidColor(color: Int) {
    solidColor = color
  }

  /**
   * compareAndSet lets only one caller rebuild per invalidation; a concurrent caller sees false
   * and skips the work. The order is tint, preMatrix, saturation, contrast, brightness, opacity,
   * postMatrix, and a different order gives different colors.
   */
  protected open fun applyColorFilter() {
    if (colorFilterDirty.compareAndSet(true, false)) {
      colorMatrixValue.reset()

      // A solid color wins over a colorize color; 0 on either one means no tint.
      if (solidColorValue != 0) {
        // Android ColorMatrix offsets are in the 0..255 range, so the raw channel values go in the
        // offset column while the color columns are zero. Every pixel's RGB is replaced, and alpha
        // is scaled; for example, 0x80FF0000 gives offsets 255, 0, 0 and alpha factor 128/255,
        // about 0.5.
        val r = Color.red(solidColorValue).toFloat()
        val g = Color.green(solidColorValue).toFloat()
        val b = Color.blue(solidColorValue).toFloat()
        val a = Color.alpha(solidColorValue) / 255.0f

        colorMatrixValue.postConcat(ColorMatrix().apply {
          setSaturation(0.0f)
          postConcat(
              //@formatter:off
              //pre-formatted
              ColorMatrix(floatArrayOf(
                  0f, 0f, 0f ,0f, r,
                  0f, 0f, 0f ,0f, g,
                  0f, 0f, 0f ,0f, b,
                  0f, 0f, 0f ,a , 0f))
              //@formatter:on
          )
        })
      } else if (colorizeColorValue != 0) {
        // After desaturation, each gray channel is scaled by the color's fraction; for example,
        // gray 200 with color 0xFFFF8000 gives red 200, green about 100 and blue 0.
        val r = Color.red(colorizeColorValue) / 255.0f
        val g = Color.green(colorizeColorValue) / 255.0f
        val b = Color.blue(colorizeColorValue) / 255.0f
        val a = Color.alpha(colorizeColorValue) / 255.0f

        colorMatrixValue.postConcat(ColorMatrix().apply {
          setSaturation(0.0f)
          postConcat(
              //@formatter:off
              //pre-formatted
              ColorMatrix(floatArrayOf(
                  r,    0f,   0f,   0f,   0f,
                  0f,   g,    0f,   0f,   0f,
                  0f,   0f,   b,    0f,   0f,
                  0f,   0f,   0f,   a,    0f))
              //@formatter:on
          )
        })
      }

      preMatrix?.let { colorMatrixValue.postConcat(it) }

      colorMatrixValue.postConcat(ColorMatrixFactory.saturation(saturationValue))
      colorMatrixValue.postConcat(ColorMatrixFactory.contrast(contrastValue))
      colorMatrixValue.postConcat(ColorMatrixFactory.brightness(brightnessValue))
      colorMatrixValue.postConcat(ColorMatrixFactory.opacity(opacityValue))

      postMatrix?.let { colorMatrixValue.postConcat(it) }
      // Sent only when a rebuild happened, so clean reads stay silent.
      notifyEventChanged("SpriteLayer.COLOR_FILTER")
    }
  }

  /**
   * Cheap by design: the setters call it, and the cost of the rebuild is deferred until
   * colorMatrix is read.
   */
  protected open fun invalidateColorFilter() {
    colorFilterDirty.set(true)
  }

  fun getContrast(): Float = contrastValue

  fun setContrast(contrast: Float) {
    contrastValue = contrast
    invalidateColorFilter()
  }

  fun getOpacity(): Float = opacityValue

  fun setOpacity(opacity: Float) {
    opacityValue = opacity
    invalidateColorFilter()
  }

  open var solidColor: Int
    get() = solidColorValue
    /**
     * Set the solidColor of the sticker.
     * The solidColor will be used to tint the image with a given color. This will affect
     * the color matrix.
     *
     * @param value Integer solidColor
     */
    set(value) {
      // The value changes first and the filter is invalidated before the event, so listeners that
      // read colorMatrix get the new tint.
      solidColorValue = value
      invalidateColorFilter()
      notifyEventChanged("SpriteLayer.SOLID_COLOR")
    }

  /**
   * Open so subclasses can report a different resulting color than the stored one; here it just
   * passes the setter's value through.
   */
  open val solidColorResult: Int
    get() {
      return solidColor
    }

  open val colorizeColorCurrent: Int
    get() {
      return colorizeColor
    }

  open var colorizeColor: Int
    get() = colorizeColorValue

    /**
     * Set the colorize color of the sticker.
     * The colorize color will be used to tint the desaturated image with a given color. This will affect
     * the color matrix.
     *
     * @param value Integer colorize color
     */
    set(value) {
      // Has no visible effect while solidColor is non-zero, because applyColorFilter checks the
      // solid color first.
      colorizeColorValue = value
      invalidateColorFilter()
      notifyEventChanged("SpriteLayer.COLORIZE_COLOR")
    }

  fun getSaturation(): Float = saturationValue

  fun setSaturation(saturation: Float) {
    saturationValue = saturation
    invalidateColorFilter()
  }

  fun getBrightness(): Float = brightnessValue

  fun setBrightness(brightness: Float) {
    brightnessValue = brightness
    invalidateColorFilter()
  }

  /**
   * Reading this can rebuild the matrix and send an event, so it is not a pure getter.
   */
  open val colorMatrix: ColorMatrix
    get() {
      applyColorFilter()
      return colorMatrixValue
    }

  override fun clone(): Any {
    return super.clone()
  }

  /**
   * The restored values are written without the setters, so the cached matrix would be stale
   * unless it is marked dirty here.
   */
  override fun revertTo(saveState: Settings.SavedState) {
    super.revertTo(saveState)
    invalidateColorFilter()
  }

  val normalizedX: Double
    get() = normalizedXValue

  val normalizedY: Double
    get() = normalizedYValue

  val isPositioned: Boolean
    get() = hasInitialPosition

  /**
   * Any value of 0 or below, including the default -1, counts as open-ended and gives half of
   * Long.MAX_VALUE, so adding up to that much again still fits in a Long.
   */
  fun getEndTimeOrMax() = endTimeInNanoValue.takeIf { it > 0 } ?: (Long.MAX_VALUE / 2)

  fun setEndTimeInNano(value: Long) {
    endTimeInNanoValue = value
  }

  /**
   * The subclass namespace is applied by namespaceEvent; for example, ObviLixLayerSettings turns
   * SpriteLayer.POSITION into ObviLixLayerSettings.SpriteLayer.POSITION. The second call is
   * skipped when the name is unchanged, so no event fires twice.
   */
  private fun notifyEventChanged(event: String) {
    super.notifyChanged(event)
    val namespacedEvent = namespaceEvent(event)
    if (namespacedEvent != event) {
      super.notifyChanged(namespacedEvent)
    }
  }

  companion object
}
