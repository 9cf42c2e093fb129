/*
 * Wraps lutK1, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * K1 LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectB0 extends ColorLut {

    public FilterEffectB0() {
        super("imgly_lut_k1", ImageSource.create(LutImageResources.lutK1), 5, 5, 128);
    }

}
