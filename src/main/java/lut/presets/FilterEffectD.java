/*
 * Wraps lutBleachedblue, the 128 px identity drawable, as an ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Bleachedblue LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectD extends ColorLut {

    public FilterEffectD() {
        super("imgly_lut_bleachedblue", ImageSource.create(LutImageResources.lutBleachedblue), 5, 5, 128);
    }

}
