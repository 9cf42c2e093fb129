package format;

/**
 * The settings derived from a mode and a source; the copy constructor takes over both.
 */
public class Preset {
    private final Mode mode;
    private final Source source;

    public Preset(Mode mode, Source source) {
        this.mode = mode;
        this.source = source;
    }

    public Preset(Preset other) {
        this(other.mode, other.source);
    }
}
