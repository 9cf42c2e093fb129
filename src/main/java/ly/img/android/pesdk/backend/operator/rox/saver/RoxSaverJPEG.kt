/*
 * Saves the export as a JPEG through the image saver.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation

class RoxSaverJPEG(saveOperation: RoxSaveOperation) : RoxSaverImage(saveOperation, Bitmap.CompressFormat.JPEG)
