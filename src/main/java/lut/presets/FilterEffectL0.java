/*
 * Wraps lutMellow, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Mellow LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectL0 extends ColorLut {

    public FilterEffectL0() {
        super("imgly_lut_mellow", ImageSource.create(LutImageResources.lutMellow), 5, 5, 128);
    }

}
