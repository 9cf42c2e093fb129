/*
 * Defines the sepiahigh preset, listed under B/W, as a ColorLut with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class SepiaHighLut extends ColorLut {

    public SepiaHighLut() {
        super("imgly_lut_sepiahigh", ImageSource.create(LutImageResources.lutSepiahigh), 5, 5, 128);
    }

}
