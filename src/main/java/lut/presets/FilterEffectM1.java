/*
 * Needs no image: just the id and two ARGB ints, both with alpha FF, so opaque.
 */
package lut.presets;

import filter.DuotoneFilter;

/**
 * Desert duotone preset; its id matches the one in FilterPresets.
 */
public class FilterEffectM1 extends DuotoneFilter {

    public FilterEffectM1() {
        super("imgly_duotone_desert", 0xFFFFE0B2, 0xFF795548);
    }

}
