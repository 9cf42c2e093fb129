/*
 * Defines the fixie preset as a ColorLut from its image with arguments 8, 8 and 512.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class FixieLut extends ColorLut {

    public FixieLut() {
        super("imgly_lut_fixie", ImageSource.create(LutImageResources.lutFixie), 8, 8, 512);
    }

}
