package analytics

/** An event or screen that EventTracker logs. */
class TrackedEvent
