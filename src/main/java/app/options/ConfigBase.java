/*
 * Option base whose constructor passes only the activation flag to BaseOption.
 */
package app.options;

import core.BaseOption;

public class ConfigBase extends BaseOption {
    public ConfigBase(boolean activated, NoOpOptions noOpOptions) {
        super(activated);
    }
}
