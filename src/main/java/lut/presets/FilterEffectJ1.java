/*
 * Needs no image: just the id and two ARGB ints, both with alpha FF, so opaque.
 */
package lut.presets;

import filter.DuotoneFilter;

/**
 * Breezy duotone preset; its id matches the one in FilterPresets.
 */
public class FilterEffectJ1 extends DuotoneFilter {

    public FilterEffectJ1() {
        super("imgly_duotone_breezy", 0xFFE0F7FA, 0xFF00838F);
    }

}
