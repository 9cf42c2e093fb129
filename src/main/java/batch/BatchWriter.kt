package batch

/**
 * Takes data and writes into a batch.
 */
internal interface BatchWriter {
    /**
     * The Boolean result reports whether the event was written.
     */
    fun writeBatch(event: RawBatchEvent, batchMetadata: ByteArray, eventType: EventType): Boolean
}
