/*
 * Wraps lutBleached, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Bleached LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectC extends ColorLut {

    public FilterEffectC() {
        super("imgly_lut_bleached", ImageSource.create(LutImageResources.lutBleached), 5, 5, 128);
    }

}
