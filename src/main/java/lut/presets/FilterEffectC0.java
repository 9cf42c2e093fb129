/*
 * Wraps lutK2, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * K2 LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectC0 extends ColorLut {

    public FilterEffectC0() {
        super("imgly_lut_k2", ImageSource.create(LutImageResources.lutK2), 5, 5, 128);
    }

}
