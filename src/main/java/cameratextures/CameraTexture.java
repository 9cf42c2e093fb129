/*
 * Binds a SurfaceTexture to this GL texture's handle so camera preview frames can be sampled as an
 * external OES texture. It forwards frame arrivals to a listener and exposes each frame's
 * transform and timestamp.
 */
package cameratextures;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

import gltexture.GLTexture;
import ly.img.android.acs.CameraInfo;

/**
 * The camera's preview frames as an external texture: the camera draws into its surface texture,
 * {@link #updateTexture()} takes the newest frame into the texture.
 */
public class CameraTexture extends GLTexture {
  private SurfaceTexture surfaceTexture;

  public CameraTexture() {
    super(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
  }

  /** Makes the surface texture the camera of {@code info} draws into; {@code listener} hears of each frame. */
  public void setSource(CameraInfo info, final TextureListener listener) {
    // The texture handle must exist before a SurfaceTexture can be built on it.
    createHandleIfNeeded();
    if (surfaceTexture != null) {
      // A new source replaces the old surface texture, which is released first.
      surfaceTexture.release();
    }
    surfaceTexture = new SurfaceTexture(textureHandle);
    CameraInfo.PreviewSize size = info.getPreviewSize();
    if (size != null) {
      // The buffer size and the texture size both follow the preview size. Without a preview size,
      // both are left as they were.
      surfaceTexture.setDefaultBufferSize(size.width, size.height);
      setSize(size.width, size.height);
    }
    surfaceTexture.setOnFrameAvailableListener(texture -> listener.onFrameAvailable(CameraTexture.this));
  }

  public void updateTexture() {
    surfaceTexture.updateTexImage();
  }

  public void getTransformMatrix(float[] matrix) {
    surfaceTexture.getTransformMatrix(matrix);
  }

  @Override
  public long getTimestamp() {
    // Returns 0 before any source is set or after release.
    return surfaceTexture != null ? surfaceTexture.getTimestamp() : 0;
  }

  @Override
  public void onRelease() {
    if (surfaceTexture != null) {
      surfaceTexture.release();
      surfaceTexture = null;
    }
    super.onRelease();
  }

  public interface TextureListener {
    void onFrameAvailable(CameraTexture texture);
  }
}
