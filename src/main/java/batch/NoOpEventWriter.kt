/*
 * Writer that ignores every element and always reports it as not written.
 */
package batch

internal class NoOpEventWriter<T> : EventWriter<T> {
    override fun write(writer: BatchWriter, element: T, eventType: EventType): Boolean {
        return false
    }
}
