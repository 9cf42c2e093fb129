/*
 * Defines the highcarb preset as a ColorLut built from its image with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class HighCarbLut extends ColorLut {

    public HighCarbLut() {
        super("imgly_lut_highcarb", ImageSource.create(LutImageResources.lutHighcarb), 5, 5, 128);
    }

}
