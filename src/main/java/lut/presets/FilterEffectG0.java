/*
 * Wraps lutLenin, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Lenin LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectG0 extends ColorLut {

    public FilterEffectG0() {
        super("imgly_lut_lenin", ImageSource.create(LutImageResources.lutLenin), 5, 5, 128);
    }

}
