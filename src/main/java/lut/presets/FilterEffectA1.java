/*
 * Wraps lutSoft, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Soft LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectA1 extends ColorLut {

    public FilterEffectA1() {
        super("imgly_lut_soft", ImageSource.create(LutImageResources.lutSoft), 5, 5, 128);
    }

}
