/*
 * Wraps lutCelsius, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Celsius LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectI extends ColorLut {

    public FilterEffectI() {
        super("imgly_lut_celsius", ImageSource.create(LutImageResources.lutCelsius), 5, 5, 128);
    }

}
