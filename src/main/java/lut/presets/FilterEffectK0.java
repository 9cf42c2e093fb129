/*
 * Wraps lutLucid, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Lucid LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectK0 extends ColorLut {

    public FilterEffectK0() {
        super("imgly_lut_lucid", ImageSource.create(LutImageResources.lutLucid), 5, 5, 128);
    }

}
