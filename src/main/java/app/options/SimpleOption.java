/*
 * Inactive, labeled option with x and y offsets; its Preset is a new instance built from the
 * argument, so it is not the caller's object.
 */
package app.options;

import format.Preset;

public class SimpleOption extends LabeledOption {
    private int offsetX;
    private int offsetY;
    private Preset preset;

    public SimpleOption(int offsetX, int offsetY, Preset preset, String label) {
        super(false, label);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.preset = new Preset(preset);
    }

    public Preset getPreset() {
        return this.preset;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }
}
