/*
 * ImageExportFormat maps its three choices onto values of this enum.
 */
package constant

/** The file format of an export; AUTO takes the source's own kind. A video is written as MP4 or VP8. */
enum class ExportFormat {
    AUTO, IMAGE_JPEG, IMAGE_PNG, VIDEO_MP4, VIDEO_VP8
}
