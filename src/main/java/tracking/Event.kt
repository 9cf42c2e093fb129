package tracking

/** An event that an error is reported for. */
class Event
