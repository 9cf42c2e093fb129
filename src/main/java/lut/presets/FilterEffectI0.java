/*
 * Wraps lutLomo, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Lomo LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectI0 extends ColorLut {

    public FilterEffectI0() {
        super("imgly_lut_lomo", ImageSource.create(LutImageResources.lutLomo), 5, 5, 128);
    }

}
