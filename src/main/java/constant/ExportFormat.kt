package constant

/** The file format of an export; AUTO takes the source's own kind. */
enum class ExportFormat {
    AUTO, IMAGE_JPEG, IMAGE_PNG
}
