/*
 * Pooled request: obtain reuses a pooled instance or builds a new one, the setters return this for
 * chaining, and recycle puts the request back while the pool holds fewer than 32. Recycling keeps
 * every field, so a plain obtain() may return an earlier request's values; obtain(dependOn)
 * overwrites them all. region and transformation are owned objects that are copied into and never
 * replaced.
 */
package render

import app.geometry.MultiRect
import app.geometry.Transformation
import java.util.ArrayDeque
import rendering.RequestInput
import kotlin.math.roundToInt

/** A pooled, changeable [RenderRequest]; obtain one, change it, and recycle it when done. */
class MutableRequest private constructor() : RenderRequest, RequestInput {
  override val request: RenderRequest
    get() = this

  override var isPreview = true
  /**
   * The setter copies into this MultiRect instead of storing the argument, so the field keeps the
   * object obtained here.
   */
  override var region: MultiRect = MultiRect.obtain()
    /** Copies the given region and sizes the request to it, as [setRegion]. */
    set(value) {
      setRegion(value)
    }
  /** False where the region is taken as it is, without the request's transformation. */
  var breakTransformation = true
  override var width = 0
  override var height = 0
  override var sourceSample = 1f
  override val transformation: Transformation = Transformation.obtain()

  /** Sets the region and sizes the request to it at the current source sample. */
  @JvmName("setRegionAndSize")
  fun setRegion(region: MultiRect): MutableRequest {
    this.region.set(region)
    // For example, a 1000 x 600 region at sourceSample 2 gives width 500 and height 300.
    width = (region.width() / sourceSample).roundToInt()
    height = (region.height() / sourceSample).roundToInt()
    return this
  }

  fun setSourceSample(sourceSample: Float): MutableRequest {
    this.sourceSample = sourceSample
    // Resizes for the current region: setSourceSample(4) on that region gives 250 x 150.
    width = (region.width() / sourceSample).roundToInt()
    height = (region.height() / sourceSample).roundToInt()
    return this
  }

  fun setTransform(transformation: Transformation): MutableRequest {
    this.transformation.set(transformation)
    return this
  }

  /** Copies every field of [other] into this request. */
  fun update(other: RenderRequest) {
    isPreview = other.isPreview
    region.set(other.region)
    width = other.width
    height = other.height
    sourceSample = other.sourceSample
    transformation.set(other.transformation)
    // A plain RenderRequest carries no such flag, so the current value stays.
    if (other is MutableRequest) breakTransformation = other.breakTransformation
  }

  fun recycle() {
    // A full pool drops the request and leaves it to garbage collection.
    synchronized(pool) { if (pool.size < POOL_SIZE) pool.push(this) }
  }

  /**
   * breakTransformation takes no part, so this request can equal any RenderRequest implementation
   * with the same values.
   */
  override fun equals(other: Any?): Boolean =
    other is RenderRequest && other.isPreview == isPreview && other.width == width && other.height == height &&
      other.sourceSample == sourceSample && other.region == region && other.transformation == transformation

  /**
   * Uses only fields that equals also compares, so equal requests hash alike.
   */
  override fun hashCode() = (region.hashCode() * 31 + width) * 31 + height

  companion object {
    private const val POOL_SIZE = 32
    private val pool = ArrayDeque<MutableRequest>()

    @JvmStatic
    fun obtain(): MutableRequest = synchronized(pool) { pool.poll() } ?: MutableRequest()

    /** A copy of [dependOn]. */
    @JvmStatic
    fun obtain(dependOn: RenderRequest): MutableRequest = obtain().also { it.update(dependOn) }

    @JvmStatic
    fun obtainFrom(dependOn: RenderRequest): MutableRequest = obtain(dependOn)
  }
}
