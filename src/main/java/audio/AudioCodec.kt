package audio

import android.media.MediaCodec

/** An audio MediaCodec, whose buffers InputBufferCompat and OutputBufferCompat reach. */
class AudioCodec(val codec: MediaCodec)
