/*
 * Orders the decoding checks from the container down to the codec, with UNKNOWN before any check
 * has run.
 */
package ly.img.android.pesdk.backend.decoder

/** How far the device can decode a media source: its container, then its codec. */
enum class DecoderSupportStatus {
    UNKNOWN, CONTAINER_UNSUPPORTED, CODEC_SUPPORTED, CODEC_UNSUPPORTED
}
