/*
 * Wraps lutTwilight, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Twilight LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectG1 extends ColorLut {

    public FilterEffectG1() {
        super("imgly_lut_twilight", ImageSource.create(LutImageResources.lutTwilight), 5, 5, 128);
    }

}
