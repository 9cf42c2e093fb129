package gltexture

/**
 * A texture that loads its own pixels: [loadTexture] binds the texture and uploads them, on the GL
 * thread, each time the texture is bound.
 */
interface TextureLoader {
  /** The width of the loaded image. */
  var imageWidth: Int

  /** The height of the loaded image. */
  var imageHeight: Int

  /** Binds the texture and uploads its pixels; false if there are none yet or the upload failed. */
  fun loadTexture(): Boolean

  /** True once pixels were uploaded into the texture. */
  val isLoaded: Boolean
    get() = (this as GLTexture).isUploaded
}
