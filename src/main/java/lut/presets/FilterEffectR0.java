/*
 * Wraps lutPlate, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Plate LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectR0 extends ColorLut {

    public FilterEffectR0() {
        super("imgly_lut_plate", ImageSource.create(LutImageResources.lutPlate), 5, 5, 128);
    }

}
