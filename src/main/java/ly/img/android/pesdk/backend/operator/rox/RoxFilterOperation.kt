/*
 * Renders the current filter into a frame buffer the size of the request. A lookup-table filter
 * goes through the LUT program with its bitmap as a second texture. A duotone filter goes through
 * the gradient program with its light and dark colours. The source is fetched first for every
 * filter; when the filter is neither kind, that source texture is returned unchanged and no
 * drawing happens. The lookup texture and lookupFilter together record which filter's bitmap is
 * uploaded.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import filter.ColorLut
import filter.DuotoneFilter
import filterprograms.GradientProgram
import filterprograms.LutProgram
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import gltexture.Texture
import ly.img.android.pesdk.backend.model.state.FilterSettings
import render.MutableRequest
import render.RenderRequest

/**
 * Applies the filter of the [FilterSettings] to its source: a colour lookup table or a duotone
 * gradient, at the filter's intensity; any other filter passes the source through.
 */
class RoxFilterOperation : RoxGlOperation() {

  override val estimatedMemoryConsumptionFactor = 1f

  /**
   * Looked up on first use rather than at construction.
   */
  private val filterSettings: FilterSettings by lazy { stateHandler.getStateModel(FilterSettings::class.java) }
  private val lutProgram by SetupInit { LutProgram() }
  private val gradientProgram by SetupInit { GradientProgram() }
  private val lookupTexture by SetupInit { Texture().apply { setParameters(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) } }
  private val frameBufferTexture by SetupInit { GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } }
  /**
   * The ColorLut whose bitmap lookupTexture holds; null until the first upload.
   */
  private var lookupFilter: ColorLut? = null

  override fun doOperation(requested: RenderRequest): GLTexture {
    // The source is requested with a copy of the request, which is recycled as soon as the texture
    // is in hand.
    val request = MutableRequest.obtain(requested)
    val sourceTexture = requestSourceAsTexture(request)
    request.recycle()

    val filter = filterSettings.filter
    if (filter !is ColorLut && filter !is DuotoneFilter) {
      return sourceTexture
    }
    frameBufferTexture.setSize(requested.width, requested.height)
    try {
      // All drawing below goes into frameBufferTexture; the finally block unbinds it even if a
      // program throws.
      frameBufferTexture.bind(true, 0)
      if (filter is ColorLut) {
        // The lookup bitmap is uploaded once per filter change, not once per render, and again
        // into a texture made or released since.
        if (lookupFilter != filter || !lookupTexture.isUploaded) {
          lookupTexture.setBitmap(filter.bitmap)
          lookupFilter = filter
        }
        lutProgram.apply {
          useProgram()
          setTextureSize(filter.textureSize)
          setHorizontalTiles(filter.horizontalTiles)
          setVerticalTiles(filter.verticalTiles)
          setIntensity(filterSettings.getFilterIntensity())
          setSourceTexture(sourceTexture)
          setLookupTexture(lookupTexture)
          render()
        }
      } else if (filter is DuotoneFilter) {
        gradientProgram.apply {
          useProgram()
          // Intensity 0..1 maps onto -1..1.
          setIntensity(filterSettings.getFilterIntensity() * 2f - 1f)
          setLightColor(filter.lightColor)
          setDarkColor(filter.darkColor)
          setSourceTexture(sourceTexture)
          render()
        }
      }
    } finally {
      frameBufferTexture.unbind()
    }
    // The same frame buffer object is returned on every render, so the next render replaces its
    // content.
    return frameBufferTexture
  }
}
