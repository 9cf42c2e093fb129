/*
 * Pairs each flash setting with its string value; fromValue returns the constant whose value
 * equals the argument exactly.
 */
package app.camera;

public enum FlashMode {
    ON("on"),
    OFF("off"),
    AUTO("auto"),
    TORCH("torch"),
    RED_EYE("red-eye");

    public static final String[] LOOKUP_ORDER = {"torch", "off", "red-eye", "auto", "on", "off"};

    public final String value;

    FlashMode(String value) {
        this.value = value;
    }

    public static FlashMode fromValue(final String n) {
        for (final FlashMode flashMode : values()) {
            if (flashMode.value.equals(n)) {
                return flashMode;
            }
        }
        // No match, including null input, yields null.
        return null;
    }

}
