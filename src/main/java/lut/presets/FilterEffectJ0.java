/*
 * Wraps lutLomo100, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Lomo100 LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectJ0 extends ColorLut {

    public FilterEffectJ0() {
        super("imgly_lut_lomo100", ImageSource.create(LutImageResources.lutLomo100), 5, 5, 128);
    }

}
