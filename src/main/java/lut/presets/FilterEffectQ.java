/*
 * Wraps lutElder, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Elder LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectQ extends ColorLut {

    public FilterEffectQ() {
        super("imgly_lut_elder", ImageSource.create(LutImageResources.lutElder), 5, 5, 128);
    }

}
