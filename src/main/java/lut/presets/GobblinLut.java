/*
 * Defines the gobblin preset as a ColorLut built from its image with arguments 5, 5 and 128.
 */
package lut.presets;

import filter.ColorLut;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class GobblinLut extends ColorLut {

    public GobblinLut() {
        super("imgly_lut_gobblin", ImageSource.create(LutImageResources.lutGobblin), 5, 5, 128);
    }

}
