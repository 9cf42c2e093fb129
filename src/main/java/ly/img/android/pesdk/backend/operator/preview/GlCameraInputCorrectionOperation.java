/*
 * Corrects the camera frame's orientation and fit, then draws it on each render into a full-size
 * frame buffer and into a small square thumbnail. The texture coordinates are rotated by the
 * camera rotation and flipped, and the quad is fitted to the operation's width and height. Both
 * are recomputed only when the preview aspect ratio, rotation or mirroring changes, with the
 * cached fields holding the last seen values. The thumbnail goes into RoxLoadOperation's thumbnail
 * cache, and the corrected full-size texture is returned.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;

import cameratextures.CameraTexture;

import license.AppContext;

import app.geometry.MultiRect;
import app.geometry.RectUtils;
import app.geometry.RelativeRect;

import glprogram.GlProgramShapeDraw;

import gltexture.GLTexture;
import gltexture.GlFrameBufferTexture;

import ly.img.android.acs.CameraInfo;
import ly.img.android.opengl.canvas.GLCanvas;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;

public class GlCameraInputCorrectionOperation extends GlOperation {

    /**
     * These are the untransformed coordinates. Each recompute first copies them into
     * textureCoords, so the new rotation is applied to them and not on top of the previous result.
     */
    private static final float[]
            defaultTexCoords = new float[]
            {
                    0f, 0f,
                    0f, 1f,
                    1f, 0f,
                    1f, 1f
            };
    private GlProgramShapeDraw drawProgram;
    private GLCanvas mesh;
    private GLCanvas flippedMesh;

    private float[] vertices = new float[]
            {
                    -1f, 1f, //top left
                    -1f, -1f, //Bottom left
                    1f, 1f, //top right
                    1f, -1f,  //bottom right

            };
    private float[] textureCoords = new float[]{
            0f, 0f,
            0f, 1f,
            1f, 0f,
            1f, 1f
    };
    private Matrix transform = new Matrix();

    private CameraInfo cameraInfo;
    private GlFrameBufferTexture renderTarget;
    private GlFrameBufferTexture thumbnailTarget;
    /**
     * Both start at -1, so the first render with a known preview size always passes the change
     * check.
     */
    private int rotation = -1;
    private float aspectRatio = -1;
    private boolean mirrored = false;

    @Override
    public void bindStateHandler(StateHandler stateHandler) {
        //no need for this demo
    }

    @Override
    protected void onInit() {
        cameraInfo = CameraInfo.getInstance();

        //new create objects
        mesh = new GLCanvas(GLCanvas.DEFAULT_VERTICES, false);
        drawProgram = new GlProgramShapeDraw();
        flippedMesh = new GLCanvas(GLCanvas.DEFAULT_VERTICES, false);

        renderTarget = new GlFrameBufferTexture(width, height);
        renderTarget.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);

        // The thumbnail is a square 72 density-independent pixels wide; at a density of 2.0 that
        // is 144 by 144 pixels after rounding.
        float thumbnailWidth = 72 * AppContext.getResources().getDisplayMetrics().density;
        float thumbnailHeight = thumbnailWidth;
        thumbnailTarget = new GlFrameBufferTexture(
                Math.round(thumbnailWidth),
                Math.round(thumbnailHeight)
        );

        renderTarget.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public GLTexture onRender(GLTexture inputTexture) {
        renderTarget.bind();
        if (inputTexture instanceof CameraTexture) {
            drawProgram.setCameraTexture(true);
        }

        CameraInfo.PreviewSize previewSize = cameraInfo.getPreviewSize();
        int cameraRotation = cameraInfo.getRotation();

        // A 1920 by 1080 preview gives a ratio of about 1.78. Without a preview size the ratio is
        // -1, the recompute below is skipped, and the meshes keep what they were last given.
        float cameraRatio = previewSize != null ?
                ((float) previewSize.width) / previewSize.height : -1;
        boolean isMirrored = cameraInfo.isMirrored();
        if ((aspectRatio != cameraRatio
                || rotation != cameraRotation
                || mirrored != isMirrored)
                && previewSize != null) {
            mirrored = isMirrored;
            aspectRatio = cameraRatio;
            rotation = cameraRotation;

            System.arraycopy(defaultTexCoords, 0, textureCoords, 0, defaultTexCoords.length);
            transform.reset();
            // The coordinates are rotated about the texture center, flipped vertically, and also
            // flipped horizontally for a mirrored camera. With rotation 0 and no mirroring, (0,0)
            // maps to (0,1), which is a plain vertical flip.
            transform.postRotate(cameraRotation, 0.5f, 0.5f);
            transform.postScale(isMirrored ? -1f : 1f, -1f, 0.5f, 0.5f);
            transform.mapPoints(textureCoords);

            // The fitted rectangle is converted into the -1..1 clip square, which gives the quad
            // corners in clip space.
            RelativeRect boundary = RelativeRect.fitRect(
                    previewSize.height,
                    previewSize.width,
                    width,
                    height
            );
            Rect clipRect = RectUtils.createRect(-1, -1, 1, 1);
            MultiRect vertexCords = boundary.toRectFit(clipRect);
            RectUtils.recycleRect(clipRect);

            // The corners go in the order left-bottom, left-top, right-bottom, right-top: the four
            // vertices of the triangle strip drawn below.
            vertices[0] = vertexCords.getLeft();
            vertices[1] = vertexCords.getBottom();

            vertices[2] = vertexCords.getLeft();
            vertices[3] = vertexCords.getTop();

            vertices[4] = vertexCords.getRight();
            vertices[5] = vertexCords.getBottom();

            vertices[6] = vertexCords.getRight();
            vertices[7] = vertexCords.getTop();

            // The rect is recycled once its values are copied out, so it must not be read after
            // this point.
            vertexCords.recycle();

            mesh.setVerticesAndTexCoords(vertices, textureCoords);
            // The thumbnail mesh uses the fixed flipped vertices instead of the fitted quad, but
            // it shares the same corrected texture coordinates.
            flippedMesh.setVerticesAndTexCoords(GLCanvas.FLIPPED_VERTICES, textureCoords);
        }
        mesh.useProgram(drawProgram);
        drawProgram.setInputTexture(inputTexture);

        //And now we render our final texture
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        mesh.endDraw();
        renderTarget.unbind();


        // render camera texture
        thumbnailTarget.bind();
        // This second pass draws the same input into the thumbnail target. It runs on every
        // render, so the cache receives a new thumbnail each frame.
        flippedMesh.useProgram(drawProgram);
        drawProgram.setInputTexture(inputTexture);

        //And now we render our final texture
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        flippedMesh.endDraw();
        thumbnailTarget.unbind();
        RoxLoadOperation.thumbnailCache.store(thumbnailTarget);
        return this.renderTarget;
    }
}
