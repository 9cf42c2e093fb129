/*
 * Needs no image: just the id and two ARGB ints, both with alpha FF, so opaque.
 */
package lut.presets;

import filter.DuotoneFilter;

/**
 * Plum duotone preset; its id matches the one in FilterPresets.
 */
public class FilterEffectP1 extends DuotoneFilter {

    public FilterEffectP1() {
        super("imgly_duotone_plum", 0xFFF3E5F5, 0xFF4A148C);
    }

}
