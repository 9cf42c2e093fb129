/*
 * Wraps lutLitho, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Litho LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectH0 extends ColorLut {

    public FilterEffectH0() {
        super("imgly_lut_litho", ImageSource.create(LutImageResources.lutLitho), 5, 5, 128);
    }

}
