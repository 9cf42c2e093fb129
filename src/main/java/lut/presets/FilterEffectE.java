/*
 * Wraps lutBlues, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Blues LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectE extends ColorLut {

    public FilterEffectE() {
        super("imgly_lut_blues", ImageSource.create(LutImageResources.lutBlues), 5, 5, 128);
    }

}
