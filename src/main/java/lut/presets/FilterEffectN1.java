/*
 * Needs no image: just the id and two ARGB ints, both with alpha FF, so opaque.
 */
package lut.presets;

import filter.DuotoneFilter;

/**
 * Frog duotone preset; its id matches the one in FilterPresets.
 */
public class FilterEffectN1 extends DuotoneFilter {

    public FilterEffectN1() {
        super("imgly_duotone_frog", 0xFFDCEDC8, 0xFF1B5E20);
    }

}
