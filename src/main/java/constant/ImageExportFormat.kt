/*
 * Each value wraps one ExportFormat, so AUTO stays AUTO and JPEG maps to IMAGE_JPEG.
 */
package constant

/** The image formats a photo export can be set to, each with its [ExportFormat]. */
enum class ImageExportFormat(val exportFormat: ExportFormat) {
    AUTO(ExportFormat.AUTO), JPEG(ExportFormat.IMAGE_JPEG), PNG(ExportFormat.IMAGE_PNG)
}
