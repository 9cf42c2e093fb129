/*
 * Defines the settled preset as a ColorLut built from its image with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class SettledLut extends ColorLut {

    public SettledLut() {
        super("imgly_lut_settled", ImageSource.create(LutImageResources.lutSettled), 5, 5, 128);
    }

}
