/*
 * Wraps lutCreamy, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Creamy LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectO extends ColorLut {

    public FilterEffectO() {
        super("imgly_lut_creamy", ImageSource.create(LutImageResources.lutCreamy), 5, 5, 128);
    }

}
