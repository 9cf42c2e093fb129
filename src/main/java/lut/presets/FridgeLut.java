/*
 * Defines the fridge preset, a Legacy entry, as a ColorLut with arguments 8, 8 and 512.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class FridgeLut extends ColorLut {

    public FridgeLut() {
        super("imgly_lut_fridge", ImageSource.create(LutImageResources.lutFridge), 8, 8, 512);
    }

}
