/*
 * Wraps lutTender, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Tender LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectE1 extends ColorLut {

    public FilterEffectE1() {
        super("imgly_lut_tender", ImageSource.create(LutImageResources.lutTender), 5, 5, 128);
    }

}
