/*
 * Base for operations that draw either straight to the screen or into a frame buffer of their own.
 * renderWithMode stores the mode and runs the base process. That call's onRender then calls
 * renderScreen, either with no frame buffer or with a target sized to the current width and
 * height.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.opengl.GLES20;

import gltexture.GLTexture;
import gltexture.GlFrameBufferTexture;

public abstract class GlScreenOperation extends GlOperation {
  private boolean renderDirect;
  private GlFrameBufferTexture screenTarget;

  @Override
  protected final GLTexture onRender(GLTexture inputTexture) {
    if (renderDirect) {
      return renderScreen(inputTexture, false, null);
    } else {
      // A non-direct render allocates its target once; a new width or height re-allocates the
      // target's texture in place when it is bound.
      if (screenTarget == null) {
        screenTarget = new GlFrameBufferTexture(width, height);
        screenTarget.setParameters(GLES20.GL_NEAREST,
            GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
      }
      screenTarget.setSize(width, height);

      return renderScreen(inputTexture, true, screenTarget);
    }
  }

  /**
   * The mode must be stored before process runs, because onRender reads it during that call.
   */
  public GLTexture renderWithMode(GLTexture inputTexture, boolean renderDirect) {
    this.renderDirect = renderDirect;
    return super.process(inputTexture);
  }

  protected abstract GLTexture renderScreen(GLTexture inputTexture, boolean useFrameBuffer, GlFrameBufferTexture frameBuffer);
}
