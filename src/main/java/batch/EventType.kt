/*
 * Lists the three kinds of event a batch write can be tagged with.
 */
package batch

internal enum class EventType {
    DEFAULT,
    CRASH,
    TELEMETRY
}
