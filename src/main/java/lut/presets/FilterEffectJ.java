/*
 * Wraps lutChest, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Chest LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectJ extends ColorLut {

    public FilterEffectJ() {
        super("imgly_lut_chest", ImageSource.create(LutImageResources.lutChest), 5, 5, 128);
    }

}
