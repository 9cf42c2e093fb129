/*
 * Holds one compile-time integer constant used as a string identifier.
 */
package app.resources2;

public final class StringIds {
    public static final int stringId = 2131886707;
}
