/*
 * Wraps lutAd1920, the 128 px identity drawable, as ImageSource; 5, 5, 128 are its grid arguments.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Ad1920 LUT preset; its id matches the one in FilterPresets.
 */
public class FilterEffectA extends ColorLut {

    public FilterEffectA() {
        super("imgly_lut_ad1920", ImageSource.create(LutImageResources.lutAd1920), 5, 5, 128);
    }

}
