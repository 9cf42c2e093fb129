/*
 * Wraps lutWinter, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Winter LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectH1 extends ColorLut {

    public FilterEffectH1() {
        super("imgly_lut_winter", ImageSource.create(LutImageResources.lutWinter), 5, 5, 128);
    }

}
