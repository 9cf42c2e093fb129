/*
 * Wraps lutBreeze, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Breeze LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectG extends ColorLut {

    public FilterEffectG() {
        super("imgly_lut_breeze", ImageSource.create(LutImageResources.lutBreeze), 5, 5, 128);
    }

}
