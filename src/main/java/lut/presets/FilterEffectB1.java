/*
 * Wraps lutSteel, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Steel LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectB1 extends ColorLut {

    public FilterEffectB1() {
        super("imgly_lut_steel", ImageSource.create(LutImageResources.lutSteel), 5, 5, 128);
    }

}
