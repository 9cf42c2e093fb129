/*
 * A plain enum of three destination kinds that holds no uri of its own.
 */
package constant

/** Where an export is written: a temporary file, a Uri that the caller gives, or the gallery. */
enum class OutputType {
    TEMP, USER_URI, GALLERY_URI
}
