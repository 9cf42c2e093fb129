/*
 * Wraps lutKdynamic, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Kdynamic LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectE0 extends ColorLut {

    public FilterEffectE0() {
        super("imgly_lut_kdynamic", ImageSource.create(LutImageResources.lutKdynamic), 5, 5, 128);
    }

}
