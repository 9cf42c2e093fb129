/*
 * Active, labeled option holding offsets, a Mode, Source, Preset and callback, and building Source
 * parts from PartBuilder; the second constructor fills the Preset from PresetFactory.create(mode,
 * source) and delegates to the first.
 */
package app.options;

import format.Callback;
import format.Mode;
import format.PartBuilder;
import format.Preset;
import format.PresetFactory;
import format.Source;

public class FullOption extends LabeledOption {
    private int offsetX;
    private int offsetY;
    private Mode mode;
    private Source source;
    private Preset preset;
    private Callback callback;
    private Source[] parts;

    public FullOption(int offsetX, int offsetY, Mode mode, Source source, Preset preset, Callback callback, String label) {
        super(true, label);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.mode = mode;
        this.source = source;
        // Stored as given with no new instance made, unlike SimpleOption, which builds a new
        // Preset.
        this.preset = preset;
        this.callback = callback;
        this.parts = new PartBuilder(mode, source).build();
    }

    public Mode getMode() {
        return this.mode;
    }

    public Source getSource() {
        return this.source;
    }

    public Preset getPreset() {
        return this.preset;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public Callback getCallback() {
        return this.callback;
    }

    public FullOption(int offsetX, int offsetY, Mode mode, Source source, Callback callback, String label) {
        // The default Preset is computed as an argument because this(...) must be the first
        // statement; arguments are evaluated left to right before delegation.
        this(offsetX, offsetY, mode, source, PresetFactory.create(mode, source), callback, label);
    }
}
