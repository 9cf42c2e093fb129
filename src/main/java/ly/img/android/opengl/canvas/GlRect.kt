package ly.img.android.opengl.canvas

/** A rectangle shape, by default the whole target. */
open class GlRect @JvmOverloads constructor(
  vertices: FloatArray = DEFAULT_VERTICES,
  isStatic: Boolean = true
) : GLCanvas(vertices, isStatic) {
  constructor(isStatic: Boolean) : this(DEFAULT_VERTICES, isStatic)
}
