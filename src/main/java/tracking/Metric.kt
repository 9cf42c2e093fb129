package tracking

/** A measured value that a tracker logs. */
class Metric
