/*
 * Wraps lutAncient, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Ancient LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectB extends ColorLut {

    public FilterEffectB() {
        super("imgly_lut_ancient", ImageSource.create(LutImageResources.lutAncient), 5, 5, 128);
    }

}
