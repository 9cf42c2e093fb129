/*
 * Pairs each focus setting with its string value and resolves strings back to constants by exact,
 * case-sensitive comparison in declaration order.
 */
package app.camera;

public enum FocusMode {
    AUTO("auto"),
    INFINITY("infinity"),
    MACRO("macro"),
    FIXED("fixed"),
    EDOF("edof"),
    CONTINUOUS_VIDEO("continuous-video"),
    CONTINUOUS_PICTURE("continuous-picture");

    public static final String[] LOOKUP_ORDER = {"continuous-picture", "continuous-video", "auto", "infinity", "fixed"};

    public final String value;

    FocusMode(String value) {
        this.value = value;
    }

    public static FocusMode fromValue(final String n) {
        for (final FocusMode focusMode : values()) {
            if (focusMode.value.equals(n)) {
                return focusMode;
            }
        }
        // Callers must handle null for unmatched or null strings.
        return null;
    }

}
