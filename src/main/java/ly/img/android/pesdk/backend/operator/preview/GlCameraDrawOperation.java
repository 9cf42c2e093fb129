package ly.img.android.pesdk.backend.operator.preview;

import android.opengl.GLES20;

import glprogram.GlProgramShapeDraw;

import gltexture.GLTexture;
import gltexture.GlFrameBufferTexture;

import ly.img.android.opengl.canvas.GLCanvas;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Example Only
 */
public class GlCameraDrawOperation extends GlScreenOperation {
  private GlProgramShapeDraw drawProgram;
  private GLCanvas mesh;
  private float[] positions = new float[8];
  /**
   * Interleaved x, y, u, v per vertex, four vertices for a triangle strip. Positions sit at
   * indices 0,1 / 4,5 / 8,9 / 12,13.
   */
  private float[] vertexData = new float[]{
      -1, 1, 0, 0,
      -1, -1, 0, 1,
      1, 1, 1, 0,
      1, -1, 1, 1
  };

  @Override
  public void bindStateHandler(StateHandler stateHandler) {
    //no need for this demo
  }

  @Override
  protected void onInit() {
    //new create objects
    mesh = new GLCanvas(vertexData, false);
    drawProgram = new GlProgramShapeDraw();
  }

  @Override
  public GLTexture renderScreen(GLTexture inputTexture, boolean useFrameBuffer, GlFrameBufferTexture frameBuffer) {
    // frameBuffer is null when drawing directly, so it is touched only in this mode.
    if (useFrameBuffer) {
      //Render into the frame buffer instead of the screen
      frameBuffer.bind(); //Bind current framebuffer
    }

    drawProgram.setExternalTexture(inputTexture.isExternalTexture());
      /*
      Positions covering the full clip space, so the input texture is
      drawn unchanged.
      */
    positions[0] = -1;
    positions[1] = 1;
    positions[2] = -1;
    positions[3] = -1;
    positions[4] = 1;
    positions[5] = 1;
    positions[6] = 1;
    positions[7] = -1;

    vertexData[0] = -1;
    vertexData[1] = 1;

    vertexData[4] = -1;
    vertexData[5] = -1;

    // The third vertex takes x, y from positions[4..5], which is (1, 1), the top right.
    vertexData[8] = positions[4];
    vertexData[9] = positions[5];

    vertexData[12] = 1;
    vertexData[13] = -1;

    //Set the new Vertex data to the GLCanvas
    mesh.setVertices(vertexData);

    //now we are able to draw the input texture to the bound framebuffer
    mesh.useProgram(drawProgram);

    //The program reads from the input texture, so we need bind this texture
    drawProgram.setInputTexture(inputTexture);

    //And now we render our final texture
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    //Finish drawing
    mesh.endDraw();

    //Unbind the framebuffer if it was used
    if (useFrameBuffer) {
      frameBuffer.unbind();
      return frameBuffer; //return the final texture
    }
    // null means the result went to the current draw target, not to a texture.
    return null;
  }
}
