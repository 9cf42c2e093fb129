/*
 * Option that adds a text label, possibly null, to BaseOption's activation flag.
 */
package app.options;

import core.BaseOption;

public class LabeledOption extends BaseOption {
    private String label;

    public LabeledOption(boolean activated, String label) {
        super(activated);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
