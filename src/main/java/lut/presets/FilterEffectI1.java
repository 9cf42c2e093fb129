/*
 * Wraps lutX400, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * X400 LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectI1 extends ColorLut {

    public FilterEffectI1() {
        super("imgly_lut_x400", ImageSource.create(LutImageResources.lutX400), 5, 5, 128);
    }

}
