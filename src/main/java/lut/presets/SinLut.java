/*
 * Defines the sin preset, listed under B/W, as a ColorLut with arguments 8, 8 and 512.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class SinLut extends ColorLut {

    public SinLut() {
        super("imgly_lut_sin", ImageSource.create(LutImageResources.lutSin), 8, 8, 512);
    }

}
