/*
 * Needs no image: just the id and two ARGB ints, both with alpha FF, so opaque.
 */
package lut.presets;

import filter.DuotoneFilter;

/**
 * Peach duotone preset; its id matches the one in FilterPresets.
 */
public class FilterEffectO1 extends DuotoneFilter {

    public FilterEffectO1() {
        super("imgly_duotone_peach", 0xFFFFDAB9, 0xFFB23A48);
    }

}
