/*
 * Defines the quozi preset as a ColorLut built from its image with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class QuoziLut extends ColorLut {

    public QuoziLut() {
        super("imgly_lut_quozi", ImageSource.create(LutImageResources.lutQuozi), 5, 5, 128);
    }

}
