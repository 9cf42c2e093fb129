/*
 * Wraps lutPale, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Pale LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectP0 extends ColorLut {

    public FilterEffectP0() {
        super("imgly_lut_pale", ImageSource.create(LutImageResources.lutPale), 5, 5, 128);
    }

}
