/*
 * Inactive option holding an x and y offset plus a Preset; the stored Preset is a new instance
 * built from the argument, not the caller's object.
 */
package app.options;

import format.Preset;

public class BasicOption extends ConfigBase {
    private int offsetX;
    private int offsetY;
    private Preset settings;

    public BasicOption(int offsetX, int offsetY, Preset settings) {
        super(false, null);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.settings = new Preset(settings);
    }

    public Preset getSettings() {
        return this.settings;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }
}
