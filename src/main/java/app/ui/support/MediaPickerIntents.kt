/*
 * Builds intents for picking images or videos from shared storage. Both public functions hand
 * their collection URI and MIME wildcard to one builder, which uses the photo picker action on
 * Android 13 and later when PhotoPicker.isAvailable() is true, and the generic pick action
 * otherwise.
 */
package app.ui.support

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.media.PhotoPicker

object MediaPickerIntents {

  @JvmStatic
  fun imagePickIntent(allowMultiple: Boolean): Intent {
    val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    return buildPickIntent(uri, "image/*", allowMultiple)
  }

  @JvmStatic
  fun videoPickIntent(allowMultiple: Boolean): Intent {
    val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    return buildPickIntent(uri, "video/*", allowMultiple)
  }

  private fun buildPickIntent(
      data: Uri,
      type: String,
      allowMultiple: Boolean
  ): Intent {
    val intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && PhotoPicker.isAvailable()) {
          Intent(MediaStore.ACTION_PICK_IMAGES).also {
            if (allowMultiple) {
              // With multiple selection the limit is set to the platform maximum; without this
              // extra the photo picker returns one item.
              it.putExtra(
                  MediaStore.EXTRA_PICK_IMAGES_MAX, MediaStore.getPickImagesMaxLimit())
            }
          }
        } else {
          Intent(Intent.ACTION_PICK).also {
            it.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
          }
        }
    intent.setDataAndType(data, type)

    return intent
  }
}
