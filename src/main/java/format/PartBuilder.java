package format;

/**
 * Builds the parts of a source; the mode is accepted but no mode splits a source, so the source
 * is its one part.
 */
public class PartBuilder {
    private final Source source;

    public PartBuilder(Mode mode, Source source) {
        this.source = source;
    }

    public Source[] build() {
        return new Source[] {source};
    }
}
