/*
 * Wraps lutCottoncandy, the 128 px identity drawable, as an ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Cottoncandy LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectN extends ColorLut {

    public FilterEffectN() {
        super("imgly_lut_cottoncandy", ImageSource.create(LutImageResources.lutCottoncandy), 5, 5, 128);
    }

}
