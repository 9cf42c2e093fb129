/*
 * restoreRevertState receives what saveRevertState returned earlier.
 */
package api;

/**
 * A value that saves its own state for the history and restores it in place.
 */
public interface Revertible {
    Object saveRevertState();

    void restoreRevertState(Object state);
}
