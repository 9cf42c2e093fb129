/*
 * Wraps lutColorful, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Colorful LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectL extends ColorLut {

    public FilterEffectL() {
        super("imgly_lut_colorful", ImageSource.create(LutImageResources.lutColorful), 5, 5, 128);
    }

}
