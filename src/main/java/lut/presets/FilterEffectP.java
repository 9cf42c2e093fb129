/*
 * Wraps lutEighties, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Eighties LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectP extends ColorLut {

    public FilterEffectP() {
        super("imgly_lut_eighties", ImageSource.create(LutImageResources.lutEighties), 5, 5, 128);
    }

}
