/*
 * Wraps lutK6, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * K6 LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectD0 extends ColorLut {

    public FilterEffectD0() {
        super("imgly_lut_k6", ImageSource.create(LutImageResources.lutK6), 5, 5, 128);
    }

}
