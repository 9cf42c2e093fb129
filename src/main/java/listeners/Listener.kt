package listeners

/** Receives what an EventTracker reports. */
interface Listener
