/*
 * Defines the front preset, listed under Vintage, as a ColorLut with arguments 8, 8 and 512.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class FrontLut extends ColorLut {

    public FrontLut() {
        super("imgly_lut_front", ImageSource.create(LutImageResources.lutFront), 8, 8, 512);
    }

}
