/*
 * Mirrors the fields of MediaCodec.BufferInfo, but as mutable properties that implementations
 * hold.
 */
package ly.img.android.pesdk.backend.decoder

/** Where a decoded sample sits in its buffer and when it plays, like MediaCodec.BufferInfo. */
interface BufferInfo {
    var flags: Int
    var size: Int
    var offset: Int
    var presentationTimeUs: Long
}
