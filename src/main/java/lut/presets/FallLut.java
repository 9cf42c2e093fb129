/*
 * Defines the fall preset, listed under Smooth, as a ColorLut with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class FallLut extends ColorLut {

    public FallLut() {
        super("imgly_lut_fall", ImageSource.create(LutImageResources.lutFall), 5, 5, 128);
    }

}
