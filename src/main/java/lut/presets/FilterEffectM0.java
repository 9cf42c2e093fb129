/*
 * Wraps lutNeat, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Neat LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectM0 extends ColorLut {

    public FilterEffectM0() {
        super("imgly_lut_neat", ImageSource.create(LutImageResources.lutNeat), 5, 5, 128);
    }

}
