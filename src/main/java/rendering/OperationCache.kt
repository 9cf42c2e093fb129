package rendering

import android.graphics.Bitmap
import gltexture.GLTexture
import java.util.ArrayDeque

/**
 * A pooled render result. An operation keeps one as its cache; each render hands out another,
 * filled from the operation or from its cache, which is also the answer to the caller.
 */
class OperationCache private constructor() : RenderResult, RenderAnswer {
  override var answerType = RenderAnswer.AnswerType.None
    private set
  private var textureResult: GLTexture? = null
  override var bitmap: Bitmap? = null
    private set
  override var isDone = false
    private set

  override val texture: GLTexture
    get() = textureResult ?: throw IllegalStateException("The operation answered no texture")

  val answer: RenderAnswer
    get() = this

  override fun setResult(texture: GLTexture, isDone: Boolean) {
    answerType = RenderAnswer.AnswerType.Texture
    textureResult = texture
    bitmap = null
    this.isDone = isDone
  }

  override fun setResult(bitmap: Bitmap, isDone: Boolean) {
    answerType = RenderAnswer.AnswerType.Bitmap
    this.bitmap = bitmap
    textureResult = null
    this.isDone = isDone
  }

  fun isEmpty() = answerType == RenderAnswer.AnswerType.None

  fun update(other: OperationCache) {
    answerType = other.answerType
    textureResult = other.textureResult
    bitmap = other.bitmap
    isDone = other.isDone
  }

  override fun recycle() {
    answerType = RenderAnswer.AnswerType.None
    textureResult = null
    bitmap = null
    isDone = false
    synchronized(pool) { if (pool.size < POOL_SIZE) pool.push(this) }
  }

  companion object {
    private const val POOL_SIZE = 32
    private val pool = ArrayDeque<OperationCache>()

    @JvmStatic
    fun obtain(): OperationCache = synchronized(pool) { pool.poll() } ?: OperationCache()
  }
}
