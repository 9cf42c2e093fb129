/*
 * Defines the food preset as a ColorLut built from its image with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class FoodLut extends ColorLut {

    public FoodLut() {
        super("imgly_lut_food", ImageSource.create(LutImageResources.lutFood), 5, 5, 128);
    }

}
