/*
 * Wraps lutCool, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Cool LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectM extends ColorLut {

    public FilterEffectM() {
        super("imgly_lut_cool", ImageSource.create(LutImageResources.lutCool), 5, 5, 128);
    }

}
