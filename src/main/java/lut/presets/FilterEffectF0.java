/*
 * Wraps lutKeen, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Keen LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectF0 extends ColorLut {

    public FilterEffectF0() {
        super("imgly_lut_keen", ImageSource.create(LutImageResources.lutKeen), 5, 5, 128);
    }

}
