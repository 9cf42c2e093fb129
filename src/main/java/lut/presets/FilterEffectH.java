/*
 * Wraps lutBw, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Bw LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectH extends ColorLut {

    public FilterEffectH() {
        super("imgly_lut_bw", ImageSource.create(LutImageResources.lutBw), 5, 5, 128);
    }

}
