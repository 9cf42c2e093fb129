/*
 * Pairs each white-balance setting with its string value; fromValue walks values() in declaration
 * order, so the first of the eight constants whose value equals the argument is returned.
 */
package app.camera;

public enum WhiteBalance {
    AUTO("auto"),
    INCANDESCENT("incandescent"),
    FLUORESCENT("fluorescent"),
    WARM_FLUORESCENT("warm-fluorescent"),
    DAYLIGHT("daylight"),
    CLOUDY_DAYLIGHT("cloudy-daylight"),
    TWILIGHT("twilight"),
    SHADE("shade");

    public static final String[] LOOKUP_ORDER = {"cloudy-daylight", "daylight", "auto", "incandescent", "auto", "auto",
            "warm-fluorescent", "fluorescent", "auto", "shade", "twilight", "auto"};

    public final String value;

    WhiteBalance(String value) {
        this.value = value;
    }

    public static WhiteBalance fromValue(final String n) {
        for (final WhiteBalance whiteBalance : values()) {
            if (whiteBalance.value.equals(n)) {
                return whiteBalance;
            }
        }
        // Returned when nothing matches, including for null input.
        return null;
    }

}
