/*
 * Defines the seventies preset as a ColorLut built from its image with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class SeventiesLut extends ColorLut {

    public SeventiesLut() {
        super("imgly_lut_seventies", ImageSource.create(LutImageResources.lutSeventies), 5, 5, 128);
    }

}
