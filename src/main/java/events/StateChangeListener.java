package events;

/**
 * Gets the events of a state model that it is added to.
 */
public interface StateChangeListener {
    void onStateChangeEvent(String event);
}
