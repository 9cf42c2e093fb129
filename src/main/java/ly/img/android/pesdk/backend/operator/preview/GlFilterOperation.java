/*
 * Applies the filter chosen in FilterSettings to the input texture and returns the result in its
 * own frame buffer, or returns the input itself when no supported filter is set. Each render first
 * compares the settings' filter with the last one applied. On a change it takes over the new
 * filter and flags itself dirty; a lookup-table filter also has its bitmap uploaded into the
 * lookup texture. It draws only while dirty, picking the lookup, grain or gradient program by
 * filter type. bindStateHandler must run before the first render, because the settings come from
 * the field it fills.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Color;
import android.opengl.GLES20;

import filter.ColorLut;
import filter.DuotoneFilter;
import filter.Filter;

import gltexture.GLTexture;
import gltexture.GlFrameBufferTexture;
import gltexture.Texture;

import ly.img.android.opengl.canvas.GLCanvas;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.ClampUtils;

import filterprograms.GradientProgram;
import filterprograms.GrainProgram;
import filterprograms.LutProgram;

/**
 * Renders the current filter of the {@link FilterSettings} into a frame buffer texture.
 */
public class GlFilterOperation extends GlOperation {

    private GLCanvas quadMesh;
    private Filter currentFilter = null;
    private LutProgram filterProgram;
    private GrainProgram grainProgram;
    private GradientProgram gradientProgram;
    private GlFrameBufferTexture filterTarget;
    private Texture lookupTexture;
    private FilterSettings filterSettings;

    @Override
    public void bindStateHandler(StateHandler stateHandler) {
        filterSettings = stateHandler.getSettings(FilterSettings.class);
    }

    @Override
    protected void onInit() {
        //new create objects
        quadMesh = new GLCanvas(GLCanvas.DEFAULT_VERTICES, true);

        filterProgram = new LutProgram();
        grainProgram = new GrainProgram();
        gradientProgram = new GradientProgram();
        lookupTexture = new Texture();
        lookupTexture.setParameters(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);
        // The new lookup texture is empty, so the filter is set up again on the next render.
        currentFilter = null;

        filterTarget = new GlFrameBufferTexture(width, height);
        filterTarget.setParameters(GLES20.GL_NEAREST, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public GLTexture onRender(GLTexture inputTexture) {
        // The settings are read on every render, so a new filter is noticed here even without an
        // event from FilterStateCalls.
        Filter filterSetting = filterSettings.getFilter();

        // equals decides whether the filter changed. An unsupported filter type leaves
        // currentFilter null, so this check runs again on the next frame and the input is passed
        // through.
        if (currentFilter == null || !currentFilter.equals(filterSetting)) {
            if (filterSetting instanceof ColorLut) {
                currentFilter = filterSetting;
                // The bitmap is uploaded only when the filter changes, not on every frame.
                lookupTexture.setBitmap(((ColorLut) currentFilter).getBitmap());

                flagAsDirty();
            } else if (filterSetting instanceof Filter.Marker ||
                    filterSetting instanceof DuotoneFilter) {
                currentFilter = filterSetting;

                flagAsDirty();
            } else {
                currentFilter = null;
            }
        }

        // When the operation is not dirty, nothing is drawn and filterTarget is returned with
        // whatever it last held.
        if (isDirty()) {
            filterTarget.setInputTexture(inputTexture);
            if (currentFilter instanceof ColorLut) {
                ColorLut lutFilter = (ColorLut) currentFilter;
                //Here we define we render to the filter Texture
                filterTarget.bind();

                // The program is told whether the input is an external texture, as the gradient
                // program is below.
                boolean enableBlending = inputTexture.isExternalTexture();
                filterProgram.setExternalTexture(enableBlending);
                quadMesh.useProgram(filterProgram);

                // The layout values come from the current ColorLut and the intensity from the
                // settings. All are set on every draw, so an intensity change takes effect on the
                // next dirty render.
                filterProgram.setTextureSize(lutFilter.getTextureSize());
                filterProgram.setHorizontalTiles(lutFilter.getHorizontalTiles());
                filterProgram.setVerticalTiles(lutFilter.getVerticalTiles());
                filterProgram.setIntensity(filterSettings.getFilterIntensity());
                filterProgram.setSourceTexture(inputTexture);
                filterProgram.setLookupTexture(lookupTexture);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                quadMesh.endDraw();
                filterTarget.unbind();
            } else if (currentFilter instanceof Filter.Marker) {
                filterTarget.bind();

                quadMesh.useProgram(grainProgram);
                // This is integer division: a 1080 by 1920 target gives 1080 / 60 = 18, and any
                // side under 60 gives 0.
                grainProgram.setGrainSize(Math.min(width, height) / 60);
                grainProgram.setWidth(width);
                grainProgram.setHeight(height);
                grainProgram.setSourceTexture(inputTexture);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                quadMesh.endDraw();
                filterTarget.unbind();
            } else if (currentFilter instanceof DuotoneFilter) {
                int beginColor = ((DuotoneFilter) currentFilter).getLightColor();
                int endColor = ((DuotoneFilter) currentFilter).getDarkColor();

                filterTarget.bind();

                gradientProgram.setExternalTexture(inputTexture.isExternalTexture());
                quadMesh.useProgram(gradientProgram);
                // The intensity range 0..1 is mapped onto -1..1, so 0 and 1 become -1 and 1.
                float duotoneIntensity = ClampUtils.mapRange(
                        filterSettings.getFilterIntensity(),
                        0f, 1f,
                        -1f, 1f
                );
                gradientProgram.setIntensity(duotoneIntensity);
                // Each colour channel is scaled from 0..255 to 0..1; for example, a red of 255
                // becomes 1.0 and 51 becomes 0.2.
                gradientProgram.setLightColor(
                        Color.red(beginColor) / 255f,
                        Color.green(beginColor) / 255f,
                        Color.blue(beginColor) / 255f,
                        Color.alpha(beginColor) / 255f
                );
                gradientProgram.setDarkColor(
                        Color.red(endColor) / 255f,
                        Color.green(endColor) / 255f,
                        Color.blue(endColor) / 255f,
                        Color.alpha(endColor) / 255f
                );
                gradientProgram.setSourceTexture(inputTexture);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                quadMesh.endDraw();
                filterTarget.unbind();
            }
        }
        // While a filter is set, filterTarget is returned even when this render did not draw into
        // it.
        return currentFilter != null ? filterTarget : inputTexture;
    }

    /**
     * The handlers in FilterStateCalls call this; it adds nothing to the base behaviour.
     */
    @Override
    public void flagAsDirty() {
        super.flagAsDirty();
    }
}
