/*
 * Wraps one GL texture object whose name is made lazily: the first setTextureUnit or
 * createHandleIfNeeded generates it and sends the stored filter and wrap settings. Later changes
 * to those settings are sent at once while a name exists. Subclasses upload pixels and then call
 * onTextureUploaded, which marks the content and sends the settings again. onRelease deletes the
 * name and clears that mark, so the next use creates a fresh texture. Every GL call here needs a
 * context current on the calling thread.
 */
package gltexture;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlContextHandle;

/**
 * A GL texture: its handle, target, size and sampling parameters. Subclasses fill it (an image, a
 * canvas, a framebuffer); the handle is created on first use and deleted on release.
 */
public class GLTexture extends GlContextHandle {

  protected final int textureTarget;
  /**
   * -1 means no GL name yet; createHandleIfNeeded, applyParameters and onRelease all test for it.
   */
  protected int textureHandle = -1;
  protected int width = 0;
  protected int height = 0;
  private int minFilter = GLES20.GL_LINEAR;
  private int magFilter = GLES20.GL_LINEAR;
  private int wrapS = GLES20.GL_CLAMP_TO_EDGE;
  private int wrapT = GLES20.GL_CLAMP_TO_EDGE;
  private boolean uploaded = false;

  /** What the GL of this device allows. */
  public static final Limits limits = new Limits();

  public static final class Limits {
    private int maxSize = 0;

    /** GL_MAX_TEXTURE_SIZE, read from the current context on first use. */
    public int getMaxSize() {
      // A result of 0 is not kept, so a call that got 0 asks GL again the next time.
      if (maxSize <= 0) {
        int[] value = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0);
        maxSize = value[0];
      }
      return maxSize;
    }
  }

  public GLTexture() {
    this(GLES20.GL_TEXTURE_2D);
  }

  public GLTexture(int textureTarget) {
    this.textureTarget = textureTarget;
  }

  public int getTextureTarget() {
    return textureTarget;
  }

  public int getTextureHandle() {
    return textureHandle;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /** Textures that a pool may hand out again after use. */
  public boolean isReusable() {
    return true;
  }

  /** True once pixels were uploaded into this texture. */
  public boolean isUploaded() {
    return uploaded;
  }

  public boolean isExternalTexture() {
    // Any target other than GL_TEXTURE_2D counts here, not only an external one.
    return textureTarget != GLES20.GL_TEXTURE_2D;
  }

  /** The GL name of the texture, as {@link #getTextureHandle()}. */
  public int getId() {
    return textureHandle;
  }

  /** The time of the frame the texture holds, in nanoseconds; 0 for a still texture. */
  public long getTimestamp() {
    return 0;
  }

  public void createHandleIfNeeded() {
    if (textureHandle == -1) {
      int[] handles = new int[1];
      GLES20.glGenTextures(1, handles, 0);
      textureHandle = handles[0];
      applyParameters();
    }
  }

  public void setFilter(int filter) {
    setFilter(filter, filter);
  }

  /**
   * Once a handle exists, the new filters are sent at once, which also binds this texture on the
   * active unit.
   */
  public void setFilter(int minFilter, int magFilter) {
    this.minFilter = minFilter;
    this.magFilter = magFilter;
    applyParameters();
  }

  public void setParameters(int filter, int wrap) {
    setParameters(filter, filter, wrap);
  }

  public void setParameters(int minFilter, int magFilter, int wrap) {
    // Wrap is stored first because setFilter is what sends all four parameters.
    this.wrapS = wrap;
    this.wrapT = wrap;
    setFilter(minFilter, magFilter);
  }

  /** Sends the sampling parameters to the bound texture, if there is one yet. */
  protected void applyParameters() {
    // Binding here leaves this texture bound on whichever unit is active after the call.
    if (textureHandle != -1) {
      GLES20.glBindTexture(textureTarget, textureHandle);
      GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
      GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
      GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, wrapS);
      GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, wrapT);
    }
  }

  /** Called after pixels were uploaded into the bound texture. */
  protected void onTextureUploaded() {
    uploaded = true;
    applyParameters();
  }

  /** Binds the texture to GL_TEXTURE0 + textureUnit. */
  public void setTextureUnit(int textureUnit) {
    // Unit 2 selects GL_TEXTURE0 + 2. The first call also creates the name and sends the
    // parameters.
    createHandleIfNeeded();
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
    GLES20.glBindTexture(textureTarget, textureHandle);
  }

  /** Binds the texture to the given unit and returns that unit, for a sampler uniform. */
  public int bindToUnit(int textureUnit) {
    setTextureUnit(textureUnit);
    return textureUnit;
  }

  @Override
  public void onRelease() {
    // uploaded is reset even when there is no name, so isUploaded is false after any release.
    if (textureHandle != -1) {
      GLES20.glDeleteTextures(1, new int[]{textureHandle}, 0);
      textureHandle = -1;
    }
    uploaded = false;
  }
}
