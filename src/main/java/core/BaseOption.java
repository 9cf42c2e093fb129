/*
 * Holds an on-off flag that only the constructor sets; being final, it never changes afterwards.
 */
package core;

/**
 * An option that is switched on or off when it is made.
 */
public class BaseOption {
    private final boolean activated;

    public BaseOption(boolean activated) {
        this.activated = activated;
    }
}
