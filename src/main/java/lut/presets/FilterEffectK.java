/*
 * Wraps lutClassic, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Classic LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectK extends ColorLut {

    public FilterEffectK() {
        super("imgly_lut_classic", ImageSource.create(LutImageResources.lutClassic), 5, 5, 128);
    }

}
