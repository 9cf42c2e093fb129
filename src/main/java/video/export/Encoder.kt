package video.export

/** One track's encoder: the [MuxerWrapper] starts once each added encoder has added its track. */
interface Encoder
