/*
 * Defines the pola669 preset, listed under Smooth, as a ColorLut with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class Pola669Lut extends ColorLut {

    public Pola669Lut() {
        super("imgly_lut_pola669", ImageSource.create(LutImageResources.lutPola669), 5, 5, 128);
    }

}
