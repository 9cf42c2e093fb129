/*
 * Wraps lutHighcontrast, the 128 px identity drawable, as an ImageSource; 5, 5, 128 are its grid
 * arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Highcontrast LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectA0 extends ColorLut {

    public FilterEffectA0() {
        super("imgly_lut_highcontrast", ImageSource.create(LutImageResources.lutHighcontrast), 5, 5, 128);
    }

}
