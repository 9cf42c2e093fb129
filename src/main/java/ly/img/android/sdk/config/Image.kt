package ly.img.android.sdk.config

class Image {
  /**
   * The format of the image that is exported from the Editor
   */
  var format: ImageFormat? = null
  /**
   * Export quality from 0 to 1. Null leaves the editor default.
   */
  @set:NumberRange(from = 0.0, to = 1.0)
  var quality: Float? = null
  /**
   * The export method for image exports
   */
  var exportType: ImageExportType? = null
}
