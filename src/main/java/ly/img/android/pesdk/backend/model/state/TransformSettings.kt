package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import asset.CropRatioAsset as CropAspectAsset
import app.geometry.MultiRect
import app.geometry.RelativeRect as RelativeRectFast
import app.geometry.Transformation
import license.Feature
import ly.img.android.pesdk.backend.layer.CropLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shared crop state for all tools: aspect, crop rect, orientation, rotation offset and flip.
 */
open class TransformSettings : AbsLayerSettings {
  private var minimumCropSide: Double = 0.0
  protected var orientationRotationValue: Int by ImglySettings.SettingDelegate(
    0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )
  private var aspect: CropAspectAsset? by ImglySettings.SettingDelegate(
    null, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )
  private var aspectRationValue: Double by ImglySettings.SettingDelegate(
    -1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null
  )
  private var horizontalFlippedValue: Boolean by ImglySettings.SettingDelegate(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )
  private var hasFixedAspect: Boolean by ImglySettings.SettingDelegate(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )
  private var orientationOffset: Float by ImglySettings.SettingDelegate(
    0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )
  private var currentRelativeCropRect: RelativeRectFast by ImglySettings.SettingDelegate(
    RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0), RelativeRectFast::class.java, RevertStrategy.CLONE_REVERT, true,
    arrayOf(), null, null, null, null, null
  )

  private val forcePortraitCrop: CropAspectAsset? by ImglySettings.SettingDelegate(
    null, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )
  private val forceLandscapeCrop: CropAspectAsset? by ImglySettings.SettingDelegate(
    null, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  private var isCropMaskEnabled: Boolean by ImglySettings.SettingDelegate(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )
  private var shouldExportWithCropMask: Boolean by ImglySettings.SettingDelegate(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )
  var cropMaskColor: Int by ImglySettings.SettingDelegate(
    0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )
    private set
  private var cropMaskCornerRadius: Float by ImglySettings.SettingDelegate(
    0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * @suppress
   */
  override fun getScale(): Float = Companion.scale

  /**
   * @suppress
   */
  override fun getLayerName(): String = "imgly_tool_transform"

  /**
   * @suppress
   */
  override fun getLayerStateId(): Int? = 48

  /**
   * @suppress
   */
  override fun isUiVisible(): Boolean = false

  /**
   * @suppress
   */
  final override fun isAllowed() = isFeatureAllowed(Feature.TRANSFORM)

  /**
   * Permanent rects are never returned to the pool. They live as long as these settings.
   */
  private val cachedMultiRect = MultiRect.obtainPermanentFromFloats(0f, 0f, 0f, 0f)
  private val cacheValid = AtomicBoolean(false)
  private val cachedImageRect = Rect()
  private val cachedScreenRect = RectF()

  private val imageRectLock = ReentrantReadWriteLock(true)
  private val rotationLock = ReentrantReadWriteLock(true)
  private val multiRectLock = ReentrantReadWriteLock(true)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
      override fun createFromParcel(source: Parcel): TransformSettings = TransformSettings(source)
      override fun newArray(size: Int): Array<TransformSettings?> = arrayOfNulls(size)
    }

    /**
     * The value returned by [getScale].
     */
    @JvmField
    var scale = 1.25f
  }

  init {
    // Fires a crop change right at construction so that listeners pick up the initial crop.
    notifyChanged("TransformSettings.CROP_RECT")
  }

  constructor() : super()

  protected constructor(parcel: Parcel) : super(parcel)


  private val imageRect: Rect
    get() {
      // The image rect is filled from the source size only while it is empty. updateFromLoadState
      // overwrites it when a new source loads.
      if (cachedImageRect.isEmpty) {
        imageRectLock.write {
          val sourceSize = getStateModel(LoadState::class.java).sourceSize
          cachedImageRect.set(0, 0, sourceSize.width, sourceSize.height)
        }
      }
      return cachedImageRect
    }


  private fun applyAspectConstraint(cropRect: MultiRect, imageRect: Rect) {
    var width = cropRect.width().toDouble()
    var height = cropRect.height().toDouble()
    var inputAspect = width / height
    val cropAspect = resolveAspect()
    var changed = false
    if (!cropAspect.isFree) {
      val aspectBefore = cropAspect.ratio.toDouble()
      if (inputAspect != aspectBefore) {
        // A wider target aspect keeps the width and shrinks the height, and a narrower one keeps
        // the height and shrinks the width. Either way the rect only shrinks toward the aspect.
        if (aspectBefore >= inputAspect) {
          height = (width / aspectBefore)
          changed = true
        } else if (aspectBefore < inputAspect) {
          width = (height * aspectBefore)
          changed = true
        }
        inputAspect = aspectBefore
      }
    }

    val constraintTransform = MultiRect.obtainCopy(cropRect)
    // Each call takes its own matrix: readers of the image rect run this at the same time.
    val rotationMatrix = Transformation.obtain()
    // Rotating the crop around its own center and fitting it inside the image gives the largest
    // size this rotated crop can have without leaving the image.
    rotationMatrix.setRotate(getRotation(), cropRect.centerX(), cropRect.centerY())
    rotationMatrix.fitRectInside(constraintTransform, imageRect, true)
    val cMaxWidth = constraintTransform.width().toDouble()
    val cMaxHeight = constraintTransform.height().toDouble()
    val cAspect = cMaxWidth / cMaxHeight

    // Whichever side overflows the fitted bounds is shrunk while the aspect is kept. Example:
    // inputAspect 2, cMaxWidth 800 and width 1000 give 800 by 400.
    if (inputAspect >= cAspect && width > cMaxWidth) {
      height = (cMaxWidth / inputAspect)
      width = cMaxWidth
      changed = true
    } else if (inputAspect <= cAspect && height > cMaxHeight) {
      width = (cMaxHeight * inputAspect)
      height = cMaxHeight
      changed = true
    }

    val x = cropRect.centerX()
    val cMinWidth = width / 2.0
    val y = cropRect.centerY()
    val cMinHeight = height / 2.0

    if (changed) {
      cropRect.set(
        (x - cMinWidth).toFloat(),
        (y - cMinHeight).toFloat(),
        (cropRect.centerX() + cMinWidth).toFloat(),
        (y + cMinHeight).toFloat()
      )
    }

    // After resizing, the rotated crop is moved back inside the image, and only its center is
    // copied back so the size found above is kept.
    constraintTransform.setFrom(cropRect)
    rotationMatrix.setRotate(getRotation(), constraintTransform.centerX(), constraintTransform.centerY())
    rotationMatrix.mapRect(constraintTransform)
    constraintTransform.setBoundsRect(imageRect)
    cropRect.setCenter(constraintTransform.centerX(), constraintTransform.centerY())

    constraintTransform.recycle()
    rotationMatrix.recycle()
  }

  /**
   * Set the crop rect to this values
   *
   * @param cropRect      set to this value
   */
  fun setCropRect(cropRect: RelativeRectFast) {
    // Enlarge the crop so that both sides reach at least the minimum crop side.
    if (cropRect.width < minimumCropSide || cropRect.height < minimumCropSide) {
      // Keeps the crop's aspect while growing the shorter side to minimumCropSide. Example: with
      // minimumCropSide 0.1 and a 0.04 by 0.02 crop, aspect 2 gives a 0.2 by 0.1 rect around the
      // same center.
      val aspect = cropRect.width / cropRect.height
      val cWidth: Double
      val cHeight: Double
      if (aspect > 1) {
        cWidth = aspect * minimumCropSide / 2
        cHeight = minimumCropSide / 2
      } else {
        cWidth = minimumCropSide / 2
        cHeight = minimumCropSide / aspect / 2
      }

      cropRect.set(
        cropRect.centerX - cWidth,
        cropRect.centerY - cHeight,
        cropRect.centerX + cWidth,
        cropRect.centerY + cHeight
      )
    }
    currentRelativeCropRect = cropRect
    cacheValid.set(false)
    notifyChanged("TransformSettings.CROP_RECT_TRANSLATE")
  }

  /**
   * Returns the chosen aspect, or else the forced or best matching aspect for the current crop.
   */
  fun resolveAspect(): CropAspectAsset {
    return this.aspect ?: run {
      val assetConfig: AssetConfig = getStateModel(AssetConfig::class.java)
      val loadState: LoadState = getStateModel(LoadState::class.java)
      currentRelativeCropRect.copyToRect(MultiRect.obtain(), imageRect).let { tmpRect ->
        val boxWidth = if (tmpRect.width > 1) tmpRect.width else loadState.sourceSize.width.toFloat()
        val boxHeight = if (tmpRect.height > 1) tmpRect.height else loadState.sourceSize.height.toFloat()
        tmpRect.recycle()
        // An image of zero size has no ratio, so free crop is returned.
        if (boxHeight == 0f || boxWidth == 0f) {
          CropAspectAsset.FREE_CROP
        } else {
          val aspectBoxRatio = boxWidth / boxHeight
          requireNotNull(
            if (forcePortraitCrop == null) {
              var minDiff = Float.MAX_VALUE
              assetConfig.getAssetList(CropAspectAsset::class.java).run {
                var bestAspect: CropAspectAsset? = null
                for (asset in this) {
                  val currentDiff = abs(asset.ratio.toFloat() - aspectBoxRatio)
                  // The first free asset in the list wins outright, even over an earlier closer
                  // ratio. Assets before it still count only if no free one follows.
                  if (asset.isFree) {
                    bestAspect = asset
                    break
                  }
                  if (minDiff > currentDiff) {
                    minDiff = currentDiff
                    bestAspect = asset
                  }
                }
                bestAspect
              }
            } else {
              // When forced crops are set, a landscape box gets forceLandscapeCrop and any other
              // box gets forcePortraitCrop. A null forced value reaches requireNotNull and
              // throws.
              if (boxWidth / boxHeight > 1) {
                forceLandscapeCrop
              } else {
                forcePortraitCrop
              }
            }
          ) {
            "No CropAspectAsset found, please define one."
          }
        }
      }
    }
  }

  /**
   * Sets the full rotation; it is split into a multiple of 90 degrees and the remaining offset.
   *
   * @param rotation the rotation in degrees
   */
  fun setRotation(rotation: Float) {
    rotationLock.write {
      // Splits the angle into the nearest multiple of 90 (0 to 270) plus a remainder, so the offset
      // stays within about ±45 degrees. Example: 100 gives 90 with an offset of 10, 135 gives 180
      // with an offset of -45 because roundToInt rounds 1.5 up, and 350 gives 0 with -10.
      orientationRotationValue = ((rotation % 360 / 90.0).roundToInt() * 90 + 360) % 360
      orientationOffset = (rotation - orientationRotationValue + 540) % 360 - 180
      cacheValid.set(false)
    }
    notifyChanged("TransformSettings.ROTATION")
  }

  /**
   * The orientation rotation in degrees.
   *
   * @return the current orientation
   */
  open fun getOrientationRotation(): Int {
    return orientationRotationValue
  }

  /**
   * Reset the crop aspect to free and take sure change event is triggert
   *
   */
  open fun resetAspect() {
    aspect = null
    aspectRationValue = -1.0
    hasFixedAspect = false
    // Resetting the aspect also resets the crop to the whole image, so no leftover crop keeps the
    // old shape.
    currentRelativeCropRect = RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0)

    cacheValid.set(false)
    notifyChanged("TransformSettings.ASPECT")
    notifyChanged("TransformSettings.CROP_RECT")
  }

  /**
   * Reset the orientation and take sure change event is triggert
   *
   */
  open fun resetRotation() {
    setRotation(0f)
    setHorizontalFlipped(false)
    setOrientation(0)
  }

  open val aspectRatio: Double
    get() = if (aspectRationValue == -1.0) {
      getStateModel(LoadState::class.java).sourceSize.aspectRatio.toDouble()
    } else {
      aspectRationValue
    }

  override fun hasChanges(): Boolean {
    val currentAspect = aspect
    // There are changes when the crop is not the full image, the offset is beyond 0.001 degrees, a
    // non-free aspect is chosen, the orientation is not 0, or the image is flipped.
    return (!currentRelativeCropRect.isNear(
      0.0,
      0.0,
      1.0,
      1.0
    ) || (abs(orientationOffset) > 0.001f) || !((currentAspect == null || currentAspect.isFree) && orientationRotationValue == 0 && !horizontalFlippedValue))
  }


  override fun revertTo(saveState: Settings.SavedState) {
    super.revertTo(saveState)
    // Reverted values may differ from the cached crop rect, so the cache has to be rebuilt.
    cacheValid.set(false)
  }


  open fun computeMultiRect(multiRect: MultiRect): MultiRect {
    multiRectLock.read {
      // The cache is used only while it is both valid and non-empty, so an empty result from an
      // unloaded image is never handed out as cached.
      if (cacheValid.get() && !cachedMultiRect.isEmpty) {
        multiRect.setFrom(cachedMultiRect)
        return multiRect
      }
    }

    multiRectLock.write {
      // Another thread may have rebuilt the cache between the read lock and the write lock.
      // compareAndSet lets only a thread that still sees it invalid recompute, and the rest copy
      // the fresh cache.
      if (cacheValid.compareAndSet(false, true) || cachedMultiRect.isEmpty) {
        imageRectLock.read {
          cachedMultiRect.setFrom(transformRect(multiRect, imageRect))

          cacheValid.set(true)
        }
      } else {
        multiRect.setFrom(cachedMultiRect)
      }
    }
    return multiRect
  }

  open fun transformRect(multiRect: MultiRect, imageRect: Rect): MultiRect {
    currentRelativeCropRect.copyToRect(multiRect, imageRect)
    applyAspectConstraint(multiRect, imageRect)
    return multiRect
  }

  open fun mapCropRect(cropRect: MultiRect, transformation: Transformation): MultiRect {
    imageRectLock.readLock().withLock {
      applyTransformation(cropRect, transformation, imageRect)
    }
    return cropRect
  }

  open fun applyTransformation(cropRect: MultiRect, transformation: Transformation, imageRect: Rect):
      MultiRect {
    transformRect(cropRect, imageRect)
    transformation.transformRect(cropRect, false)
    return cropRect
  }

  /**
   * Get the rotation offset that is added to the orientation.
   *
   * @return the current rotation offset in degree
   */
  fun getRotationOffset(): Float {
    return orientationOffset
  }

  /**
   * Sum of orientation and rotation offset, between 0 and 360.
   *
   * @return the current rotation in degree
   */
  fun getRotation(): Float {
    return rotationLock.read {
      (orientationRotationValue + orientationOffset + 360F) % 360
    }
  }

  /**
   * Return if the aspect of this crop settings is fixed
   *
   * @return true if is fixed aspect
   */
  open fun isAspectFixed(): Boolean {
    return hasFixedAspect
  }

  /**
   * Return if the horizontal flip is enabled
   *
   * @return true if horizontal flip is enabled
   */
  fun isHorizontalFlipped(): Boolean {
    return horizontalFlippedValue
  }

  /**
   * This will return true if the chosen crop aspect doesn't match the current crop rect.
   *
   * @return true if aspect doesn't match
   */
  open fun isCropAspectMismatched(): Boolean {
    val cropAspect = aspect ?: resolveAspect()
    var cropRect = MultiRect.obtain()
    cropRect = transformRect(cropRect, imageRect)
    val currentAspect = cropRect.width() / cropRect.height()
    cropRect.recycle()

    val error = abs(cropAspect.ratio.toFloat() - currentAspect)

    // A free aspect never counts as mismatched. Otherwise a ratio difference above 0.01 does.
    return !cropAspect.isFree && error > 0.01
  }


  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }


  override fun createLayer(): CropLayer {
    return CropLayer(stateHandler)
  }

  override fun attachToHandler(stateHandler: StateHandler) {
    super.attachToHandler(stateHandler)
  }

  open fun notifyCropChanged() {
    notifyChanged("TransformSettings.CROP_RECT")
  }

  open fun getCropRect(): MultiRect {
    return MultiRect.obtain().let { computeMultiRect(it) }
  }

  open fun computeCropRect(transformation: Transformation): MultiRect {
    return imageRectLock.read {
      MultiRect.obtain().let { applyTransformation(it, transformation, imageRect) }
    }
  }

  /** The crop rect in the coordinates of [sourceRect], an image region (its top left is 0, 0). */
  open fun computeCropRect(sourceRect: MultiRect): MultiRect {
    return getCropRect().also { it.offset(-sourceRect.left, -sourceRect.top) }
  }

  /** True when the crop is the whole image, not turned by an offset angle. */
  open fun isIdentityCrop(): Boolean {
    return currentRelativeCropRect.isNear(0.0, 0.0, 1.0, 1.0) && abs(orientationOffset) <= 0.001f
  }

  /**
   * Returns the rotation matrix around the crop center, mirrored if the horizontal flip is enabled.
   *
   * @return the rotation matrix
   */
  open val cropMatrix: Transformation get() {
    val source = getCropRect()
    val sx = source.centerX()
    val sy = source.centerY()
    source.recycle()

    // The matrix is taken from the Transformation pool, so the caller owns it.
    val matrix = Transformation.obtain()
    matrix.setRotate(getRotation(), sx, sy)
    if (isHorizontalFlipped()) {
      // The mirror is applied after the rotation and around the same crop center.
      matrix.postScale(-1f, 1f, sx, sy)
    }
    return matrix
  }


  open fun updateFromLoadState(loadState: LoadState) {
    val sourceSize = loadState.sourceSize
    imageRectLock.write {
      imageRect.set(0, 0, sourceSize.width, sourceSize.height)
      cacheValid.set(false)
    }
    // The aspect is applied after the image rect is set, because resolveAspect measures the crop
    // against that rect.
    applyAspect(resolveAspect())
    // The minimum crop side is 64 source pixels, stored as a fraction of the shorter image side
    // and capped at 1 for images smaller than 64. Example: a 1000 by 800 image gives 0.08.
    minimumCropSide = (64.0 / min(sourceSize.width, sourceSize.height)).coerceAtMost(1.0)
    // Records the loaded state as the baseline that later reverts return to.
    saveToHistory()
  }

  /**
   * Reset this tool and remove previous settings
   */
  open fun reset() {
    isCropMaskEnabled = false
    shouldExportWithCropMask = false
    resetRotation()
    resetAspect()
  }

  /**
   * Sets the crop aspect and the crop mask values that come with it.
   *
   * @param aspect the new crop aspect
   * @return this instance for chaining
   */
  @Synchronized
  open fun applyAspect(aspect: CropAspectAsset): TransformSettings {
    this.aspect = aspect

    if (aspect.isFree) {
      hasFixedAspect = false
    } else {
      hasFixedAspect = true
      val decimal: BigDecimal? = aspect.ratio
      if (decimal != null) {
        aspectRationValue = decimal.toDouble()
      } else {
        aspectRationValue = -1.0
      }
    }
    cacheValid.set(false)

    cropMaskColor = aspect.highlightColor
    cropMaskCornerRadius = aspect.scale
    shouldExportWithCropMask = aspect.isRotated
    isCropMaskEnabled = aspect.isHidden

    notifyChanged("TransformSettings.ASPECT")
    return this
  }


  /**
   * Update the crop rect from a rect in image coordinates.
   *
   * @param cropRect The rect which should be used as new crop.
   */
  open fun setCropRectInImage(cropRect: MultiRect) {
    val c = currentRelativeCropRect
    imageRectLock.read {
      c.setFromScreenRect(imageRect, cropRect)
    }

    setCropRect(c)
  }

  /**
   * Update the crop rect from a rect on screen.
   *
   * @param transformation matrix from image to screen; its inverse maps the screen rect back into the image
   * @param screenRect     The rect which should be used as new crop.
   */
  open fun setCropRectFromScreen(transformation: Transformation, screenRect: MultiRect) {
    cachedScreenRect.set(screenRect)
    // The inverted matrix maps the screen rect back into image coordinates. It is recycled right
    // after use because it comes from a pool.
    transformation.inverted().also {
      it.transformRect(cachedScreenRect, false)
      it.recycle()
    }
    imageRectLock.read {
      currentRelativeCropRect.setFromScreenRect(imageRect, cachedScreenRect)
    }
    // Going through setCropRect applies the minimum crop side and clears the cache, as with any
    // other crop update.
    setCropRect(currentRelativeCropRect)
  }


  /**
   * Rotate the counterclockwise.
   * The direction is reversed while the horizontal flip is enabled.
   */
  open fun rotateCounterclockwise() {
    val orientation = getOrientationRotation()
    val horizontalFlipped = isHorizontalFlipped()
    // With a horizontal flip, a visual counterclockwise turn is a clockwise step in orientation.
    // Any unknown value falls back to 0.
    val rotation = if (horizontalFlipped) {
      when (orientation) {
        0 -> 90
        90 -> 180
        180 -> 270
        else -> 0
      }

    } else {
      when (orientation) {
        0 -> 270
        90 -> 0
        180 -> 90
        270 -> 180
        else -> 0
      }
    }

    setOrientation(rotation)
  }


  fun setHorizontalFlipped(horizontalFlipped: Boolean) {
    horizontalFlippedValue = horizontalFlipped
    cacheValid.set(false)
    notifyChanged("TransformSettings.HORIZONTAL_FLIP")
  }

  open fun flipHorizontal() {
    setHorizontalFlipped(isHorizontalFlipped().not())
  }


  /**
   * Sets the rotation offset that is added to the orientation.
   *
   * @param orientationOffset the offset of rotation dependent to the orientation
   */
  fun applyOrientationOffset(orientationOffset: Float) {
    rotationLock.write {
      this.orientationOffset = orientationOffset
      cacheValid.set(false)
    }
    notifyChanged("TransformSettings.ROTATION")
    notifyChanged("TransformSettings.ORIENTATION_OFFSET")
  }

  /**
   * Sets a new orientation value and notifies the rotation and orientation change.
   *
   * @param orientation the new orientation
   */
  open fun setOrientation(orientation: Int) {
    // Only a switch between portrait and landscape swaps the crop's width and height. Turns by 180
    // degrees just store the new orientation.
    if (orientationRotationValue % 180 != orientation % 180) {
      var cropRect = getCropRect()

      // swap landscape crop to portrait mode
      cropRect.set(
        cropRect.centerX() - cropRect.height() / 2.0f,
        cropRect.centerY() - cropRect.width() / 2.0f,
        cropRect.centerX() + cropRect.height() / 2.0f,
        cropRect.centerY() + cropRect.width() / 2.0f
      )

      // A free aspect takes the swapped crop as is and stores the inverted ratio.
      if (!hasFixedAspect) {
        setCropRectInImage(cropRect)
        // invert the aspect
        aspectRationValue = 1.0f / aspectRationValue
        orientationRotationValue = orientation
        cacheValid.set(false)
        notifyChanged("TransformSettings.ROTATION")
        notifyChanged("TransformSettings.ORIENTATION")
        notifyChanged("TransformSettings.CROP_RECT_TRANSLATE")
      } else {
        var foundAspect = false

        // A fixed aspect looks for an asset whose ratio is within 0.01 of the inverse. If several
        // match, the last one is kept.
        val targetAspect = 1f / aspectRationValue
        val assetConfig = getSettingsModel(AssetConfig::class.java)


        val assetList = assetConfig.getAssetList<CropAspectAsset>(CropAspectAsset::class.java)
        for (r in assetList) {
          if (abs(r.ratio.toDouble() - targetAspect) < 0.01) {
            foundAspect = true
            aspect = r
            aspectRationValue = r.ratio.toDouble()
          }
        }

        orientationRotationValue = orientation
        cacheValid.set(false)
        notifyChanged("TransformSettings.ROTATION")
        notifyChanged("TransformSettings.ORIENTATION")
        // The swapped crop is applied only when a matching asset exists. Otherwise the orientation
        // changes and the crop is constrained again for it.
        if (foundAspect) {
          setCropRectInImage(cropRect)
          notifyChanged("TransformSettings.CROP_RECT_TRANSLATE")
          notifyChanged("TransformSettings.ASPECT")
        }
      }
      // The rect comes from the MultiRect pool through getCropRect, so it goes back once both
      // branches are done.
      cropRect.recycle()
    } else {
      orientationRotationValue = orientation
      cacheValid.set(false)
      notifyChanged("TransformSettings.ROTATION")
      notifyChanged("TransformSettings.ORIENTATION")
    }
  }
}
