/*
 * Saves the export as a PNG through the image saver.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation

class RoxSaverPNG(saveOperation: RoxSaveOperation) : RoxSaverImage(saveOperation, Bitmap.CompressFormat.PNG)
