/*
 * Wraps lutBlueshadows, the 128 px identity drawable, as an ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Blueshadows LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectF extends ColorLut {

    public FilterEffectF() {
        super("imgly_lut_blueshadows", ImageSource.create(LutImageResources.lutBlueshadows), 5, 5, 128);
    }

}
