/*
 * Needs no image: just the id and two ARGB ints, both with alpha FF, so opaque.
 */
package lut.presets;

import filter.DuotoneFilter;

/**
 * Deepblue duotone preset; its id matches the one in FilterPresets.
 */
public class FilterEffectL1 extends DuotoneFilter {

    public FilterEffectL1() {
        super("imgly_duotone_deepblue", 0xFFBBDEFB, 0xFF0D47A1);
    }

}
