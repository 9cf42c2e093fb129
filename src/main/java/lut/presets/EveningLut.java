/*
 * Defines the evening preset as a ColorLut built from its image with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class EveningLut extends ColorLut {

    public EveningLut() {
        super("imgly_lut_evening", ImageSource.create(LutImageResources.lutEvening), 5, 5, 128);
    }

}
