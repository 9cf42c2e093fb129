/*
 * Wraps lutTexas, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Texas LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectF1 extends ColorLut {

    public FilterEffectF1() {
        super("imgly_lut_texas", ImageSource.create(LutImageResources.lutTexas), 5, 5, 128);
    }

}
