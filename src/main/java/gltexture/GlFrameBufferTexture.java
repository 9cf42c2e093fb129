package gltexture;

import android.opengl.GLES20;

/**
 * A texture with its own framebuffer: bind() makes it the render target, unbind() restores the
 * target and viewport that were bound before.
 */
public class GlFrameBufferTexture extends GLTexture {

  private int frameBufferHandle = -1;
  private int allocatedWidth = -1;
  private int allocatedHeight = -1;
  private final int[] previousFrameBuffer = new int[1];
  private final int[] previousViewport = new int[4];

  public GlFrameBufferTexture() {
    this(1, 1);
  }

  public GlFrameBufferTexture(int width, int height) {
    super(GLES20.GL_TEXTURE_2D);
    setSize(width, height);
  }

  public static GlFrameBufferTexture create(int width, int height) {
    return new GlFrameBufferTexture(width, height);
  }

  /** The texture holds its own rendering: a pool must not hand it out again while it is used. */
  @Override
  public boolean isReusable() {
    return false;
  }

  private void allocateIfNeeded() {
    createHandleIfNeeded();
    if (frameBufferHandle == -1) {
      int[] handles = new int[1];
      GLES20.glGenFramebuffers(1, handles, 0);
      frameBufferHandle = handles[0];
    }
    if (allocatedWidth != width || allocatedHeight != height) {
      allocatedWidth = width;
      allocatedHeight = height;
      GLES20.glBindTexture(textureTarget, textureHandle);
      GLES20.glTexImage2D(textureTarget, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
      onTextureUploaded();
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle);
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, textureTarget, textureHandle, 0);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
  }

  /**
   * Makes this texture the render target.
   *
   * @param clear         clear it first
   * @param clearColor    the ARGB colour to clear to
   */
  public void bind(boolean clear, int clearColor) {
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0);
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0);
    allocateIfNeeded();
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle);
    GLES20.glViewport(0, 0, width, height);
    if (clear) {
      GLES20.glClearColor(
          ((clearColor >> 16) & 0xFF) / 255f,
          ((clearColor >> 8) & 0xFF) / 255f,
          (clearColor & 0xFF) / 255f,
          ((clearColor >>> 24) & 0xFF) / 255f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
  }

  public void unbind() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0]);
    GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
  }

  @Override
  public void onRelease() {
    if (frameBufferHandle != -1) {
      GLES20.glDeleteFramebuffers(1, new int[]{frameBufferHandle}, 0);
      frameBufferHandle = -1;
    }
    allocatedWidth = -1;
    allocatedHeight = -1;
    super.onRelease();
  }
}
