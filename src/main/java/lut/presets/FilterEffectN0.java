/*
 * Wraps lutNogreen, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Nogreen LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectN0 extends ColorLut {

    public FilterEffectN0() {
        super("imgly_lut_nogreen", ImageSource.create(LutImageResources.lutNogreen), 5, 5, 128);
    }

}
