/*
 * Int constants holding generated R.drawable ids. They are grouped below as a no-overlay icon, a
 * default thumbnail, border pieces, three lettered particle sets and numbered decorative images.
 */
package res;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Drawables {
    public static final int overlayNone = R.drawable.imgly_overlay_none;
    /**
     * The field and resource names differ here: defaultInstance holds the thumb-pair drawable.
     */
    public static final int defaultInstance = R.drawable.imgly_thumb_pair;
    /**
     * The border sets are not uniform. Sets 1 and 4 have bottom, side and top pieces, set 2 has
     * only bottom and side, and set 3 has only bottom and top. A missing piece has no field.
     */
    public static final int border1Bottom = R.drawable.imgly_border_1_bottom;
    public static final int border1Side = R.drawable.imgly_border_1_side;
    public static final int border1Top = R.drawable.imgly_border_1_top;
    public static final int border2Bottom = R.drawable.imgly_border_2_bottom;
    public static final int border2Side = R.drawable.imgly_border_2_side;
    public static final int border3Bottom = R.drawable.imgly_border_3_bottom;
    public static final int border3Top = R.drawable.imgly_border_3_top;
    public static final int border4Bottom = R.drawable.imgly_border_4_bottom;
    public static final int border4Side = R.drawable.imgly_border_4_side;
    public static final int border4Top = R.drawable.imgly_border_4_top;
    /**
     * Particle set A has ten ids numbered 1 to 10, and each field matches the drawable with the
     * same letter and number.
     */
    public static final int particleA1 = R.drawable.imgly_particle_a1;
    public static final int particleA2 = R.drawable.imgly_particle_a2;
    public static final int particleA3 = R.drawable.imgly_particle_a3;
    public static final int particleA4 = R.drawable.imgly_particle_a4;
    public static final int particleA5 = R.drawable.imgly_particle_a5;
    public static final int particleA6 = R.drawable.imgly_particle_a6;
    public static final int particleA7 = R.drawable.imgly_particle_a7;
    public static final int particleA8 = R.drawable.imgly_particle_a8;
    public static final int particleA9 = R.drawable.imgly_particle_a9;
    public static final int particleA10 = R.drawable.imgly_particle_a10;
    /**
     * Set B uses the same numbering as set A.
     */
    public static final int particleB1 = R.drawable.imgly_particle_b1;
    public static final int particleB2 = R.drawable.imgly_particle_b2;
    public static final int particleB3 = R.drawable.imgly_particle_b3;
    public static final int particleB4 = R.drawable.imgly_particle_b4;
    public static final int particleB5 = R.drawable.imgly_particle_b5;
    public static final int particleB6 = R.drawable.imgly_particle_b6;
    public static final int particleB7 = R.drawable.imgly_particle_b7;
    public static final int particleB8 = R.drawable.imgly_particle_b8;
    public static final int particleB9 = R.drawable.imgly_particle_b9;
    public static final int particleB10 = R.drawable.imgly_particle_b10;
    /**
     * Set C does the same, so all three sets hold ten ids each.
     */
    public static final int particleC1 = R.drawable.imgly_particle_c1;
    public static final int particleC2 = R.drawable.imgly_particle_c2;
    public static final int particleC3 = R.drawable.imgly_particle_c3;
    public static final int particleC4 = R.drawable.imgly_particle_c4;
    public static final int particleC5 = R.drawable.imgly_particle_c5;
    public static final int particleC6 = R.drawable.imgly_particle_c6;
    public static final int particleC7 = R.drawable.imgly_particle_c7;
    public static final int particleC8 = R.drawable.imgly_particle_c8;
    public static final int particleC9 = R.drawable.imgly_particle_c9;
    public static final int particleC10 = R.drawable.imgly_particle_c10;
    /**
     * Seven decorative images, numbered 1 to 7 without gaps.
     */
    public static final int decorativeImage1 = R.drawable.imgly_decorative_1;
    public static final int decorativeImage2 = R.drawable.imgly_decorative_2;
    public static final int decorativeImage3 = R.drawable.imgly_decorative_3;
    public static final int decorativeImage4 = R.drawable.imgly_decorative_4;
    public static final int decorativeImage5 = R.drawable.imgly_decorative_5;
    public static final int decorativeImage6 = R.drawable.imgly_decorative_6;
    public static final int decorativeImage7 = R.drawable.imgly_decorative_7;
}
