/*
 * Wraps lutOrchid, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Orchid LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectO0 extends ColorLut {

    public FilterEffectO0() {
        super("imgly_lut_orchid", ImageSource.create(LutImageResources.lutOrchid), 5, 5, 128);
    }

}
