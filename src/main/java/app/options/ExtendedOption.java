/*
 * Active option bundling offsets, a Mode and Source, two callbacks and caller-supplied settings.
 * At construction it also derives a Preset from PresetFactory and an array of Source parts from
 * PartBuilder, both from the same mode and source.
 */
package app.options;

import format.Callback;
import format.Mode;
import format.PartBuilder;
import format.Preset;
import format.PresetFactory;
import format.Source;

public class ExtendedOption extends ConfigBase {
    private int offsetX;
    private int offsetY;
    private Mode mode;
    private Source source;
    private Preset preset;
    private Callback callback;
    private Callback listener;
    /**
     * Kept as the caller's reference, unlike the derived preset field.
     */
    private Preset settings;
    private Source[] parts;

    public ExtendedOption(int offsetX, int offsetY, Mode mode, Source source, Callback callback, Callback listener, Preset settings) {
        super(true, null);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.mode = mode;
        this.source = source;
        this.settings = settings;
        this.callback = callback;
        this.listener = listener;
        // Built from the constructor arguments rather than the fields, so the order of the
        // assignments above does not affect them.
        this.preset = PresetFactory.create(mode, source);
        this.parts = new PartBuilder(mode, source).build();
    }

    public Mode getMode() {
        return this.mode;
    }

    public Source getSource() {
        return this.source;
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

    public Callback getListener() {
        return this.listener;
    }

    public Preset getSettings() {
        return this.settings;
    }
}
