/*
 * Detects the format by signature bytes, not by file name. The head array only needs its first 12
 * bytes: 3 to 4 bytes for JPEG, PNG and GIF, and 12 for WEBP, which checks "RIFF" at offset 0 and
 * "WEBP" at offset 8.
 */
package ly.img.android.pesdk.backend.decoder

/** The file format of an image, told by the first bytes of its data. */
enum class ImageFileFormat {
    JPEG, PNG, GIF, WEBP, UNSUPPORTED;

    companion object {
        @JvmStatic
        fun of(head: ByteArray): ImageFileFormat {
            // The size check makes a head that is too short fail the match instead of throwing an
            // index error.
            fun starts(vararg bytes: Int) = head.size >= bytes.size && bytes.indices.all { head[it] == bytes[it].toByte() }
            return when {
                starts(0xFF, 0xD8, 0xFF) -> JPEG
                starts(0x89, 'P'.code, 'N'.code, 'G'.code) -> PNG
                starts('G'.code, 'I'.code, 'F'.code, '8'.code) -> GIF
                head.size >= 12 && String(head, 0, 4, Charsets.US_ASCII) == "RIFF"
                    && String(head, 8, 4, Charsets.US_ASCII) == "WEBP" -> WEBP
                else -> UNSUPPORTED
            }
        }
    }
}
