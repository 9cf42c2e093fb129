package analytics

import errors.ErrorInfo
import listeners.Listener
import tracking.BaseTracker
import tracking.Event
import tracking.Metric

/**
 * Tracking contract for events, screens, user actions, transactions, timings, metrics and errors.
 */
internal interface EventTracker : BaseTracker {

    fun setProperty(key: String, value: String)

    fun logEvent(name: String, event: TrackedEvent)
    fun logEventWithParams(name: String, params: Map<String, Any>)


    fun logScreen(name: String, event: TrackedEvent)

    fun logUserAction(name: String, params: Map<String, Any>)

    fun logTransaction(name: String, id: String, status: String, params: Map<String, Any>)

    fun logTime(time: Long, name: String)

    fun logMetric(metric: Metric, value: Double)

    fun reportException(name: String, throwable: Throwable, params: Map<String, Any>)

    /**
     * Accepts null.
     */
    fun setListener(listener: Listener?)

    /**
     * Reports an error.
     *
     * @param name         Name of the error.
     * @param event        the event the error belongs to.
     * @param throwable    the occurred error.
     * @param configErrors additional error entries.
     */
    fun reportError(name: String, event: Event, throwable: Throwable, configErrors: List<ErrorInfo>?)

    /**
     * Sends out everything that was recorded but not yet sent.
     */
    fun flush()
}
