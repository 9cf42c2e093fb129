/*
 * Needs no image: just the id and two ARGB ints, both with alpha FF, so opaque.
 */
package lut.presets;

import filter.DuotoneFilter;

/**
 * Clash duotone preset; its id matches the one in FilterPresets.
 */
public class FilterEffectK1 extends DuotoneFilter {

    public FilterEffectK1() {
        super("imgly_duotone_clash", 0xFFFFEB3B, 0xFF6A1B9A);
    }

}
