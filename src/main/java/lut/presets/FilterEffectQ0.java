/*
 * Wraps lutPitched, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Pitched LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectQ0 extends ColorLut {

    public FilterEffectQ0() {
        super("imgly_lut_pitched", ImageSource.create(LutImageResources.lutPitched), 5, 5, 128);
    }

}
