package format;

/**
 * Derives the preset of a mode and a source.
 */
public final class PresetFactory {
    private PresetFactory() {
    }

    public static Preset create(Mode mode, Source source) {
        return new Preset(mode, source);
    }
}
