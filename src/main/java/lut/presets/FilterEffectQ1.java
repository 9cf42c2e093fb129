/*
 * Needs no image: just the id and two ARGB ints, both with alpha FF, so opaque.
 */
package lut.presets;

import filter.DuotoneFilter;

/**
 * Sunset duotone preset; its id matches the one in FilterPresets.
 */
public class FilterEffectQ1 extends DuotoneFilter {

    public FilterEffectQ1() {
        super("imgly_duotone_sunset", 0xFFFFCC80, 0xFFBF360C);
    }

}
