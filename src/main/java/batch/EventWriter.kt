package batch

/**
 * Writes an element using the given [BatchWriter] and returns whether it was written.
 */
internal interface EventWriter<in T> {
    /**
     * The batch writer is passed on each call rather than held by the implementation.
     */
    fun write(writer: BatchWriter, element: T, eventType: EventType): Boolean
}
