/*
 * Defines the clam preset as a ColorLut built from its image with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ClamLut extends ColorLut {

    public ClamLut() {
        super("imgly_lut_clam", ImageSource.create(LutImageResources.lutClam), 5, 5, 128);
    }

}
