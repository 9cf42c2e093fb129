/*
 * Holds one compile-time integer constant used as a layout identifier.
 */
package app.resources2;

public final class LayoutIds {
    public static final int layoutId = 2131558502;
}
