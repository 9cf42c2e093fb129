package errors

/** One error entry reported with an event (EventTracker.reportError). */
class ErrorInfo
