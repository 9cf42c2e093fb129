/*
 * Stores the brush size, hardness and colour together with the painting drawn on the brush layer,
 * and creates that layer. The colour setting stays null until one is chosen, and brushColor then
 * falls back to the shared defaultColor; brushParameters bundles size, hardness and colour for
 * drawing. The painting uses the revertible strategy and is saved to history as soon as the
 * settings attach to a state handler. hasChanges is true once the painting holds at least one
 * paint chunk.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import brush.BrushSettings2
import brush.Painting
import license.Feature
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * This class is holding all settings required for the [BrushLayer].
 */
open class BrushSettings : AbsLayerSettings {

  var brushSize: Float by ImglySettings.SettingValue(
      0.05f, Float::class.javaObjectType, RevertStrategy.NONE, false,
      arrayOf("BrushSettings.SIZE"), null, null, null, null, null
  )

  var brushHardness: Float by ImglySettings.SettingValue(
      0.5f, Float::class.javaObjectType, RevertStrategy.NONE, false,
      arrayOf("BrushSettings.HARDNESS"), null, null, null, null, null
  )

  /**
   * Null means no colour has been picked, which hasBrushColor tells apart from an explicit white.
   */
  private var brushColorValue: Int? by ImglySettings.SettingValue(
      null, Int::class.javaObjectType, RevertStrategy.NONE, false,
      arrayOf("BrushSettings.COLOR"), null, null, null, null, null
  )

  val brushColor: Int
    get() = brushColorValue ?: defaultColor

  var painting: Painting by ImglySettings.SettingValue(
      Painting(), Painting::class.java, RevertStrategy.REVERTIBLE_INTERFACE, true,
      arrayOf<String>(), null, null, null, null, null
  )
    private set

  /**
   * The no-argument constructor replaces the painting with a fresh one; the parcel constructor
   * does not.
   */
  constructor() : super() {
    painting = Painting()
  }

  protected constructor(parcel: Parcel) : super(parcel)

  fun setBrushColor(value: Int) {
    brushColorValue = value
  }

  override fun hasChanges(): Boolean {
    // The chunk list's lock is held while its size is read, and the finally block releases it even
    // if size() throws.
    val paintChunks = painting.paintChunks
    paintChunks.lock()
    try {
      return paintChunks.size() > 0
    } finally {
      paintChunks.unlock()
    }
  }

  open fun hasBrushColor(): Boolean {
    return brushColorValue != null
  }

  /**
   * The layer is allowed only when the brush feature is enabled in the configuration.
   */
  protected final override fun isAllowed(): Boolean {
    return isConfigEnabled(Feature.BRUSH)
  }

  protected override fun createLayer(): LayerBehavior {
    // Needs an attached state handler; calling this before attachToHandler throws on the null
    // check.
    return BrushLayer(stateHandler!!, this)
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  public override fun getLayerName(): String {
    return "imgly_tool_brush"
  }

  public override fun getScale(): Float {
    return 1f
  }

  public override fun isUiVisible(): Boolean {
    return true
  }

  public override fun getLayerStateId(): Int? {
    return 2
  }

  override fun attachToHandler(stateHandler: StateHandler) {
    super.attachToHandler(stateHandler)
    // Runs after the parent attach so that the handler exists when the starting state is recorded
    // to history.
    saveToHistory()
  }

  val brushParameters: BrushSettings2
    get() = BrushSettings2(brushSize, brushHardness, brushColor)

  companion object {
    // Shared by every instance and read on each brushColor access, so changing it affects all
    // settings that have no colour of their own.
    @JvmField
    var defaultColor: Int = Color.WHITE
    @JvmField
    val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
      override fun createFromParcel(source: Parcel): BrushSettings {
        return BrushSettings(source)
      }

      override fun newArray(size: Int): Array<BrushSettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
