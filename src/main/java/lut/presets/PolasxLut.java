/*
 * Defines the polasx preset as a ColorLut built from its image with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class PolasxLut extends ColorLut {

    public PolasxLut() {
        super("imgly_lut_polasx", ImageSource.create(LutImageResources.lutPolasx), 5, 5, 128);
    }

}
