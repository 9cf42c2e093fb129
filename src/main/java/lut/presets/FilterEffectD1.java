/*
 * Wraps lutSunset, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Sunset LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectD1 extends ColorLut {

    public FilterEffectD1() {
        super("imgly_lut_sunset", ImageSource.create(LutImageResources.lutSunset), 5, 5, 128);
    }

}
