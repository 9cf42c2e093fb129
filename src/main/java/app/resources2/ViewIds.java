/*
 * Holds two compile-time integer constants used as view identifiers.
 */
package app.resources2;

public final class ViewIds {
    public static final int firstViewId = 2131362271;
    public static final int secondViewId = 2131362448;
}
