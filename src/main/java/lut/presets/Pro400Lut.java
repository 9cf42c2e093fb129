/*
 * Defines the pro400 preset as a ColorLut built from its image with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class Pro400Lut extends ColorLut {

    public Pro400Lut() {
        super("imgly_lut_pro400", ImageSource.create(LutImageResources.lutPro400), 5, 5, 128);
    }

}
