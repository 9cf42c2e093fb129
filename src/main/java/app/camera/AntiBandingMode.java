/*
 * Maps each anti-banding setting to its string value; fromValue scans values() in declaration
 * order and returns the first constant whose value matches exactly, case included.
 */
package app.camera;

public enum AntiBandingMode {
    AUTO("auto"),
    RATE_50HZ("50hz"),
    RATE_60HZ("60hz"),
    OFF("off");

    public static final String[] LOOKUP_ORDER = {"60hz", "auto", "50hz", "auto", "off"};

    public final String value;

    AntiBandingMode(String value) {
        this.value = value;
    }

    public static AntiBandingMode fromValue(final String n) {
        for (final AntiBandingMode antiBandingMode : values()) {
            if (antiBandingMode.value.equals(n)) {
                return antiBandingMode;
            }
        }
        // Reached for unknown or null input, since equals(null) is false.
        return null;
    }

}
