package ly.img.android.pesdk.backend.opengl.programs

/** Blurs the whole image evenly. */
class GlProgramGaussianBlur : GlProgramFocusBlur("float blurAmount(vec2 point) { return 1.0; }")
