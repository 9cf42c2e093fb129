package tracking

/** Base of the trackers (analytics.EventTracker). */
interface BaseTracker
