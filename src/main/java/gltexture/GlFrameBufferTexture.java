/*
 * Pairs a colour texture with a framebuffer object so GL passes can render into it. bind() saves
 * the current framebuffer binding and viewport, allocates storage if the size changed, selects
 * this framebuffer, optionally clears it, and draws a pending source texture over it. unbind()
 * restores what was saved, so each bind on an instance is followed by its unbind before the next
 * bind. The helpers that draw or read pixels wrap their work in that pair and share one copy
 * program per thread.
 */
package gltexture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import app.geometry.MultiRect;
import glprogram.GlProgramShapeDraw;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import ly.img.android.opengl.canvas.GLCanvas;

import android.opengl.GLES20;

/**
 * A texture with its own framebuffer: bind() makes it the render target, unbind() restores the
 * target and viewport that were bound before.
 */
public class GlFrameBufferTexture extends GLTexture {

  private int frameBufferHandle = -1;
  /**
   * The size storage was last allocated at. -1 forces allocation on the next bind.
   */
  private int allocatedWidth = -1;
  private int allocatedHeight = -1;
  /**
   * Filled by each bind and read back by the following unbind.
   */
  private final int[] previousFrameBuffer = new int[1];
  private final int[] previousViewport = new int[4];
  /** The texture the pass into this framebuffer reads from, if any. */
  private GLTexture inputTexture = null;
  /** Copied into this texture when it is next bound, so drawing goes on over its content. */
  private GLTexture sourceTexture = null;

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
    // Sizes given through setSize or resize are applied here, at the next bind.
    if (allocatedWidth != width || allocatedHeight != height) {
      allocatedWidth = width;
      allocatedHeight = height;
      GLES20.glBindTexture(textureTarget, textureHandle);
      // Null data allocates storage with undefined content, so a resize does not keep what was
      // drawn.
      GLES20.glTexImage2D(textureTarget, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
      onTextureUploaded();
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle);
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, textureTarget, textureHandle, 0);
      // Framebuffer 0 is rebound here, and bind() selects this framebuffer right after.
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
    // Saved before allocateIfNeeded, which itself binds framebuffer 0 and would otherwise be what
    // unbind restores.
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0);
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0);
    allocateIfNeeded();
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle);
    GLES20.glViewport(0, 0, width, height);
    if (clear) {
      // Converts the ARGB int to GL floats: 0x80FF0000 gives red 1, green 0, blue 0 and alpha
      // 128/255, about 0.5.
      GLES20.glClearColor(
          ((clearColor >> 16) & 0xFF) / 255f,
          ((clearColor >> 8) & 0xFF) / 255f,
          (clearColor & 0xFF) / 255f,
          ((clearColor >>> 24) & 0xFF) / 255f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
    // The field is cleared before drawing so the copy happens once. It is drawn after the clear so
    // it becomes the base for later drawing.
    if (sourceTexture != null) {
      GLTexture source = sourceTexture;
      sourceTexture = null;
      drawProgram().draw(source);
    }
  }

  /** Binds without clearing, first copying in the texture given to {@link #setSourceTexture}. */
  public void bind() {
    bind(false, 0);
  }

  public void bind(boolean clear) {
    bind(clear, 0);
  }

  public void setSourceTexture(GLTexture sourceTexture) {
    this.sourceTexture = sourceTexture;
  }

  /** Sizes this texture to {@code texture} and takes it as the content to draw over. */
  public void attachTexture(GLTexture texture) {
    // The size is only stored; the storage changes at the next bind, which also draws the texture
    // in.
    setSize(texture.getWidth(), texture.getHeight());
    setSourceTexture(texture);
  }

  /** Runs {@code block} with this texture bound as the render target, cleared first if {@code clear}. */
  public void bind(boolean clear, Runnable block) {
    bind(clear);
    // finally restores the previous target even when block throws.
    try {
      block.run();
    } finally {
      unbind();
    }
  }

  /** Runs {@code block} with this texture bound as the render target. */
  public void use(Runnable block) {
    bind();
    try {
      block.run();
    } finally {
      unbind();
    }
  }

  public void resize(int width, int height) {
    setSize(width, height);
  }

  public void setFilterMode(int filter) {
    setFilter(filter);
  }

  public void unbind() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0]);
    GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
  }

  public GLTexture getInputTexture() {
    return inputTexture;
  }

  public void setInputTexture(GLTexture inputTexture) {
    this.inputTexture = inputTexture;
  }

  public void setFilterAndWrap(int filter, int wrap) {
    setParameters(filter, wrap);
  }

  /** As {@link #bind(boolean, int)}. */
  public void begin(boolean clear, int clearColor) {
    bind(clear, clearColor);
  }

  /** As {@link #unbind()}. */
  public void end() {
    unbind();
  }

  /** As {@link #bind(boolean, int)}. */
  public void startRecord(boolean clear, int clearColor) {
    bind(clear, clearColor);
  }

  /** As {@link #unbind()}. */
  public void stopRecord() {
    unbind();
  }

  /** Draws the texture over the whole of this one. */
  public void drawTexture(GLTexture texture) {
    // Clears to transparent black first, so anything already drawn here is replaced.
    bind(true, 0);
    drawProgram().draw(texture);
    unbind();
  }

  /**
   * Draws the texture into {@code rect}, given in the coordinates of a {@code width} x
   * {@code height} target that is this texture.
   */
  public void drawTexture(GLTexture texture, MultiRect rect, int width, int height) {
    // The rect's corners are passed through GLCanvas.setVertexRect against a 0,0,width,height
    // rect, then drawn by a temporary GLCanvas with the shared program.
    float[] points = new float[8];
    rect.getPoints(points);
    MultiRect target = MultiRect.obtainFromInts(0, 0, width, height);
    GLCanvas.setVertexRect(points, target);
    target.recycle();
    GLCanvas shape = new GLCanvas(points, false);
    bind(true, 0);
    GlProgramShapeDraw program = drawProgram();
    shape.bindProgram(program);
    program.setTexture(texture);
    shape.draw();
    shape.unbindProgram();
    unbind();
  }

  /** Reads a part of this texture into a bitmap, rows top down. */
  public Bitmap readPixels(int x, int y, int width, int height) {
    // Four bytes per pixel, in GL_RGBA byte order.
    ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
    // bind draws in a pending source texture first. x and y reach glReadPixels unchanged, so y
    // counts from the bottom row.
    bind(false, 0);
    GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
    unbind();
    buffer.rewind();
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.copyPixelsFromBuffer(buffer);
    // GL rows start at the bottom.
    Matrix flip = new Matrix();
    flip.preScale(1f, -1f);
    return Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
  }

  public Bitmap toBitmap() {
    return readPixels(0, 0, width, height);
  }

  /**
   * One copy program per thread, made on first use, so each GL thread draws with its own program
   * object.
   */
  private static final ThreadLocal<GlProgramShapeDraw> DRAW_PROGRAM = new ThreadLocal<>();

  private static GlProgramShapeDraw drawProgram() {
    GlProgramShapeDraw program = DRAW_PROGRAM.get();
    if (program == null) {
      program = new GlProgramShapeDraw();
      DRAW_PROGRAM.set(program);
    }
    return program;
  }

  @Override
  public void onRelease() {
    if (frameBufferHandle != -1) {
      GLES20.glDeleteFramebuffers(1, new int[]{frameBufferHandle}, 0);
      frameBufferHandle = -1;
    }
    // Resetting the allocated size makes the next bind allocate storage for the new texture name.
    allocatedWidth = -1;
    allocatedHeight = -1;
    super.onRelease();
  }
}
