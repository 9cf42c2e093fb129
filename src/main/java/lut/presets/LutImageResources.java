/*
 * Maps every LUT and category name to a drawable id. The LUT names resolve to just two shared
 * identity drawables, so most of these constants hold the same int and differ only in name.
 * ColorLut presets pass a field through ImageSource.create together with grid arguments, and those
 * arguments must fit the size of the drawable the field points at. The category constants, by
 * contrast, each point at a drawable of their own.
 */
package lut.presets;

import com.ralnoto.veve.R;

/**
 * Image resource ids under the names their callers use: the LUTs (identity colour grids, 5x5 tiles
 * in 128 px or 8x8 tiles in 512 px, as each preset reads them) and the category thumbnails.
 */
public final class LutImageResources {
    /**
     * Many fields share this value, so comparing these ints cannot tell presets apart; each
     * preset's own id string is what tells them apart.
     */
    public static final int lutAd1920 = R.drawable.imgly_lut_identity_128;
    public static final int lutAncient = R.drawable.imgly_lut_identity_128;
    public static final int lutBleached = R.drawable.imgly_lut_identity_128;
    public static final int lutBleachedblue = R.drawable.imgly_lut_identity_128;
    public static final int lutBlues = R.drawable.imgly_lut_identity_128;
    public static final int lutBlueshadows = R.drawable.imgly_lut_identity_128;
    public static final int lutBreeze = R.drawable.imgly_lut_identity_128;
    public static final int lutBw = R.drawable.imgly_lut_identity_128;
    public static final int lutCelsius = R.drawable.imgly_lut_identity_128;
    public static final int lutChest = R.drawable.imgly_lut_identity_128;
    public static final int lutClam = R.drawable.imgly_lut_identity_128;
    public static final int lutClassic = R.drawable.imgly_lut_identity_128;
    public static final int lutColorful = R.drawable.imgly_lut_identity_128;
    public static final int lutCool = R.drawable.imgly_lut_identity_128;
    public static final int lutCottoncandy = R.drawable.imgly_lut_identity_128;
    public static final int lutCreamy = R.drawable.imgly_lut_identity_128;
    public static final int lutEighties = R.drawable.imgly_lut_identity_128;
    public static final int lutElder = R.drawable.imgly_lut_identity_128;
    public static final int lutEvening = R.drawable.imgly_lut_identity_128;
    public static final int lutFall = R.drawable.imgly_lut_identity_128;
    /**
     * The first of four 512 px entries, with lutFridge, lutFront and lutSin; a preset built on any
     * of them needs the 8 by 8, 512 px arguments rather than the 5, 5, 128 that the 128 px presets
     * pass.
     */
    public static final int lutFixie = R.drawable.imgly_lut_identity_512;
    public static final int lutFood = R.drawable.imgly_lut_identity_128;
    /**
     * Another 512 px entry, like lutFixie; pointing it at a 128 px drawable means changing the
     * grid arguments of its preset too.
     */
    public static final int lutFridge = R.drawable.imgly_lut_identity_512;
    /**
     * Also 512 px, so the same rule about matching grid arguments holds here.
     */
    public static final int lutFront = R.drawable.imgly_lut_identity_512;
    public static final int lutGobblin = R.drawable.imgly_lut_identity_128;
    public static final int lutHighcarb = R.drawable.imgly_lut_identity_128;
    /**
     * Used by FilterEffectA0, whose 5, 5, 128 arguments match this 128 px drawable.
     */
    public static final int lutHighcontrast = R.drawable.imgly_lut_identity_128;
    public static final int lutK1 = R.drawable.imgly_lut_identity_128;
    public static final int lutK2 = R.drawable.imgly_lut_identity_128;
    public static final int lutK6 = R.drawable.imgly_lut_identity_128;
    public static final int lutKdynamic = R.drawable.imgly_lut_identity_128;
    public static final int lutKeen = R.drawable.imgly_lut_identity_128;
    public static final int lutLenin = R.drawable.imgly_lut_identity_128;
    public static final int lutLitho = R.drawable.imgly_lut_identity_128;
    public static final int lutLomo = R.drawable.imgly_lut_identity_128;
    public static final int lutLomo100 = R.drawable.imgly_lut_identity_128;
    public static final int lutLucid = R.drawable.imgly_lut_identity_128;
    public static final int lutMellow = R.drawable.imgly_lut_identity_128;
    public static final int lutNeat = R.drawable.imgly_lut_identity_128;
    public static final int lutNogreen = R.drawable.imgly_lut_identity_128;
    public static final int lutOrchid = R.drawable.imgly_lut_identity_128;
    public static final int lutPale = R.drawable.imgly_lut_identity_128;
    public static final int lutPitched = R.drawable.imgly_lut_identity_128;
    public static final int lutPlate = R.drawable.imgly_lut_identity_128;
    public static final int lutPola669 = R.drawable.imgly_lut_identity_128;
    public static final int lutPolasx = R.drawable.imgly_lut_identity_128;
    public static final int lutPro400 = R.drawable.imgly_lut_identity_128;
    public static final int lutQuozi = R.drawable.imgly_lut_identity_128;
    public static final int lutSepiahigh = R.drawable.imgly_lut_identity_128;
    public static final int lutSettled = R.drawable.imgly_lut_identity_128;
    public static final int lutSeventies = R.drawable.imgly_lut_identity_128;
    /**
     * The last 512 px LUT entry; it needs the same 8 by 8 arguments as lutFixie.
     */
    public static final int lutSin = R.drawable.imgly_lut_identity_512;
    public static final int lutSoft = R.drawable.imgly_lut_identity_128;
    public static final int lutSteel = R.drawable.imgly_lut_identity_128;
    public static final int lutSummer = R.drawable.imgly_lut_identity_128;
    public static final int lutSunset = R.drawable.imgly_lut_identity_128;
    public static final int lutTender = R.drawable.imgly_lut_identity_128;
    public static final int lutTexas = R.drawable.imgly_lut_identity_128;
    public static final int lutTwilight = R.drawable.imgly_lut_identity_128;
    public static final int lutWinter = R.drawable.imgly_lut_identity_128;
    /**
     * The last LUT entry; its preset FilterEffectI1 passes 5, 5, 128, matching this 128 px
     * drawable.
     */
    public static final int lutX400 = R.drawable.imgly_lut_identity_128;
    /**
     * The category thumbnails start here; each points at a drawable of its own, unlike the LUT
     * entries above, so a thumbnail can change without touching any LUT.
     */
    public static final int categoryDuotone = R.drawable.imgly_filter_category_duotone;
    public static final int categoryBw = R.drawable.imgly_filter_category_bw;
    public static final int categoryVintage = R.drawable.imgly_filter_category_vintage;
    public static final int categorySmooth = R.drawable.imgly_filter_category_smooth;
    public static final int categoryCold = R.drawable.imgly_filter_category_cold;
    public static final int categoryWarm = R.drawable.imgly_filter_category_warm;
    /**
     * The last of the seven category thumbnails.
     */
    public static final int categoryLegacy = R.drawable.imgly_filter_category_legacy;
}
