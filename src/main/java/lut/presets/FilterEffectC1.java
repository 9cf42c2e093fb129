/*
 * Wraps lutSummer, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Summer LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectC1 extends ColorLut {

    public FilterEffectC1() {
        super("imgly_lut_summer", ImageSource.create(LutImageResources.lutSummer), 5, 5, 128);
    }

}
