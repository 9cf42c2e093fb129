/*
 * Drives an OpenGL camera preview. setImage creates a CameraTexture and an operation pipeline. The
 * texture reports new frames through onFrameAvailable, which flags an update and asks the listener
 * for a redraw. renderFrame then latches the frame, sets the clear color and hands the texture to
 * the pipeline. The needsUpdate flag is shared between the frame callback and the render thread
 * under this object's lock. renderFrame draws nothing until setImage has run.
 */
package app.camera.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;

import gltexture.GLTexture;

import cameratextures.CameraTexture;
import ly.img.android.acs.CameraInfo;
import ly.img.android.pesdk.backend.model.state.CameraSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.preview.GlCameraDrawOperation;
import ly.img.android.pesdk.backend.operator.preview.GlCameraInputCorrectionOperation;
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation;
import ly.img.android.pesdk.backend.operator.preview.GlOperationPipeline;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class CameraRenderer
    implements CameraTexture.TextureListener {
  private final Listener listener;
  private final float[] modelMatrix = new float[16];
  private final float[] viewMatrix = new float[16];
  private final float[] texMatrix = new float[16];
  private final float[] mvpMatrix = new float[16];
  private final float[] projectionMatrix = new float[16];
  private GLTexture target;
  private GlOperationPipeline operation;
  /**
   * Holds the CameraSettings background color; renderFrame and onSurfaceCreated read its first
   * four entries as red, green, blue and alpha for glClearColor.
   */
  private float[] cameraBounds;
  private volatile boolean needsUpdate = false;
  /**
   * Preview width divided by height, set in setImage; 1 when no preview size is known.
   */
  private float aspectRatio = 1.0f;
  private float cachedAspect = Float.MIN_VALUE;
  private StateHandler stateManager;

  public CameraRenderer(Listener listener, StateHandler stateManager) {
    this.stateManager = stateManager;
    CameraSettings cameraSettingsState = this.stateManager.m(CameraSettings.class);
    cameraBounds = cameraSettingsState.getBackgroundColor();
    this.listener = listener;
  }

  /**
   * Sets the texture matrix to identity, the model matrix to a 180° turn about z followed by an x
   * mirror, and the view to a camera at z = 5 looking at the origin with y up.
   */
  private void resetMatrices() {
    Matrix.setIdentityM(texMatrix, 0);
    Matrix.setIdentityM(modelMatrix, 0);
    Matrix.rotateM(modelMatrix, 0, 180f, 0.0f, 0f, 1f);
    Matrix.scaleM(modelMatrix, 0, -1f, 1f, 1.0f);

    Matrix.setLookAtM(viewMatrix, 0,
      0.0f, 0.0f, 5.0f,
      0.0f, 0f, 0.0f,
      0.0f, 1f, 0.0f);
  }

  @Override
  synchronized public void onFrameAvailable(CameraTexture textureProcessor) {
    needsUpdate = true;
    listener.requestRedraw();
  }

  synchronized public void renderFrame() {
    GLTexture t = target;
    // Latches only when the frame callback has flagged a new image and the target is a
    // CameraTexture; updateTexture must precede getTransformMatrix so the matrix belongs to the
    // frame just latched.
    if (needsUpdate && t instanceof CameraTexture) {
      final CameraTexture tex = (CameraTexture) target;
      tex.updateTexture();
      tex.getTransformMatrix(texMatrix);
      needsUpdate = false;
    }
    GLES20.glClearColor(cameraBounds[0], cameraBounds[1], cameraBounds[2], cameraBounds[3]);
    // mvpMatrix = projection × view × model, built in two steps so the second multiply reuses the
    // view × model product.
    Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
    Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

    // The pipeline renders only once setImage has created it and a target is set.
    GlOperationPipeline pipe = operation;
    if (pipe != null && t != null) {
      pipe.render(t, true);
    }

    Listener listener = this.listener;
    if (listener != null) {
      listener.onRenderFinished();
    }
  }

  public void setImage(final CameraInfo info, boolean noFeed, int width, int height) {

    // Converts the camera rotation to the model rotation: 90 gives 0, 0 gives 270, 180 gives 90.
    int camRotation = (info.getRotation() + 270) % 360;

    resetMatrices();
    // resetMatrices has set up the view and texture matrices; the model matrix is rebuilt here
    // from identity with the camera rotation instead.
    Matrix.setIdentityM(modelMatrix, 0);
    Matrix.rotateM(modelMatrix, 0, -camRotation, 0.0f, 0f, 1f);
    // Mirrored cameras get their y axis flipped, except when noFeed is set.
    if (info.isMirrored() && !noFeed) {
      Matrix.scaleM(modelMatrix, 0, 1.0f, -1.0f, 1.0f);
    }

    CameraInfo.PreviewSize size = info.getPreviewSize();
    // For example, 1920×1080 gives about 1.78.
    aspectRatio = size != null ? size.width / (float) size.height : 1;

    // target must be null or a CameraTexture here, or the cast throws; an existing texture is
    // reused.
    CameraTexture t = (CameraTexture) target;
    if (t == null) {
      t = new CameraTexture();
    }

    t.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    // Registers this renderer as the texture's listener, so onFrameAvailable fires for its new
    // frames.
    t.setSource(info, this);
    target = t;

    // Built once with the first call's width and height; later calls keep it. Operations run in
    // the order listed.
    if (operation == null) {
      operation = new GlOperationPipeline(stateManager, width, height);
      operation.setOperations(
        GlCameraInputCorrectionOperation.class,
        GlFilterOperation.class,
        GlCameraDrawOperation.class
      );
    }

  }

  public void onSurfaceCreated(EGLConfig config) {
    GLES20.glClearColor(cameraBounds[0], cameraBounds[1], cameraBounds[2], cameraBounds[3]);
    // Drops a flag raised earlier, so renderFrame does not latch until a new frame arrives.
    synchronized (this) {
      needsUpdate = false;
    }
    // onSurfaceReady is posted to the main thread, as the Listener contract states.
    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() {
        listener.onSurfaceReady();
      }
    });
  }

  public void clearTarget() {
    // With no target renderFrame skips the pipeline, and the next setImage creates a fresh
    // CameraTexture.
    this.target = null;
  }

  public interface Listener {
    /**
     * Called from onFrameAvailable whenever the camera texture has a new frame.
     */
    void requestRedraw();

    /**
     * Called at the end of every renderFrame, whether or not the pipeline drew.
     */
    void onRenderFinished();

    /**
     * Called on the main thread once the surface has been created.
     */
    void onSurfaceReady();
  }
}
