/*
 * Fills the filter registry in the editor's asset settings. It adds an empty Filter.NONE entry
 * first and then 69 LUT preset instances. The static method looks up AssetConfig through the
 * provider and takes the list keyed by Filter.class. It then calls add once per preset, creating a
 * fresh object for each. The sequence mixes the lettered FilterEffect families (J1 to Q1, then the
 * unsuffixed letters, then the 0 and 1 suffixes) with named LUT classes. The order follows no
 * alphabet, so sorting the lines changes the order in which entries are added.
 */
package app.assets;

import filter.Filter;
import lut.presets.FilterEffectA0;
import lut.presets.FilterEffectA1;
import lut.presets.FilterEffectB0;
import lut.presets.FilterEffectB1;
import lut.presets.FilterEffectC0;
import lut.presets.FilterEffectC1;
import lut.presets.FilterEffectD0;
import lut.presets.FilterEffectD1;
import lut.presets.FilterEffectE0;
import lut.presets.FilterEffectE1;
import lut.presets.FilterEffectF0;
import lut.presets.FilterEffectF1;
import lut.presets.FilterEffectG0;
import lut.presets.FilterEffectG1;
import lut.presets.FilterEffectH0;
import lut.presets.FilterEffectH1;
import lut.presets.FilterEffectI0;
import lut.presets.FilterEffectI1;
import lut.presets.FilterEffectJ0;
import lut.presets.FilterEffectJ1;
import lut.presets.FilterEffectK0;
import lut.presets.FilterEffectK1;
import lut.presets.FilterEffectL0;
import lut.presets.FilterEffectL1;
import lut.presets.FilterEffectM0;
import lut.presets.FilterEffectM1;
import lut.presets.FilterEffectN0;
import lut.presets.FilterEffectN1;
import lut.presets.FilterEffectO0;
import lut.presets.FilterEffectO1;
import lut.presets.FilterEffectP0;
import lut.presets.FilterEffectP1;
import lut.presets.FilterEffectQ0;
import lut.presets.FilterEffectQ1;
import lut.presets.FilterEffectR0;
import lut.presets.Pola669Lut;
import lut.presets.PolasxLut;
import lut.presets.Pro400Lut;
import lut.presets.QuoziLut;
import lut.presets.SepiaHighLut;
import lut.presets.SettledLut;
import lut.presets.ClamLut;
import lut.presets.SeventiesLut;
import lut.presets.GobblinLut;
import lut.presets.SinLut;
import lut.presets.HighCarbLut;
import lut.presets.FilterEffectA;
import lut.presets.FilterEffectB;
import lut.presets.FilterEffectD;
import lut.presets.FilterEffectE;
import lut.presets.FilterEffectG;
import lut.presets.FilterEffectF;
import lut.presets.FilterEffectH;
import lut.presets.FilterEffectC;
import lut.presets.FilterEffectI;
import lut.presets.FilterEffectJ;
import lut.presets.FilterEffectK;
import lut.presets.FilterEffectL;
import lut.presets.FilterEffectM;
import lut.presets.FilterEffectN;
import lut.presets.FilterEffectO;
import lut.presets.FilterEffectP;
import lut.presets.FilterEffectQ;
import lut.presets.EveningLut;
import lut.presets.FallLut;
import lut.presets.FixieLut;
import lut.presets.FoodLut;
import lut.presets.FridgeLut;
import lut.presets.FrontLut;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state.events.SettingsProvider;
import registry.AssetRegistry;

/**
 * Registers filter/LUT assets.
 */
public final class FilterAssetRegistrar {

    /**
     * Register all filter/LUT assets.
     */
    public static void registerFilters(SettingsProvider settingsProvider) {
        // A null provider throws a NullPointerException here before anything is added. The one
        // fetched list receives all 70 adds.
        AssetRegistry<Filter> list =
                settingsProvider.getSettings(AssetConfig.class).getAssetList(Filter.class);
        // The shared NONE constant is added before any preset, which puts the no-filter choice at
        // the head of the sequence.
        list.add(Filter.NONE);

        // The first block is the eight FilterEffect classes with suffix 1 from J to Q. The rest of
        // that family, A1 to I1, is added only at the very end.
        list.add(new FilterEffectJ1());
        list.add(new FilterEffectK1());
        list.add(new FilterEffectL1());
        list.add(new FilterEffectM1());
        list.add(new FilterEffectN1());
        list.add(new FilterEffectO1());
        list.add(new FilterEffectP1());
        list.add(new FilterEffectQ1());
        list.add(new FilterEffectA());
        list.add(new FilterEffectB());
        list.add(new FilterEffectD());
        list.add(new FilterEffectE());
        list.add(new FilterEffectG());
        list.add(new FilterEffectF());
        list.add(new FilterEffectH());
        list.add(new FilterEffectC());
        list.add(new FilterEffectI());
        list.add(new FilterEffectJ());
        list.add(new FilterEffectK());
        list.add(new FilterEffectL());
        list.add(new FilterEffectM());
        list.add(new FilterEffectN());
        list.add(new FilterEffectO());
        list.add(new FilterEffectP());
        list.add(new FilterEffectQ());
        // The named LUTs come in two groups. This one runs Evening to Front, followed by Clam,
        // Gobblin and HighCarb.
        list.add(new EveningLut());
        list.add(new FallLut());
        list.add(new FixieLut());
        list.add(new FoodLut());
        list.add(new FridgeLut());
        list.add(new FrontLut());
        list.add(new ClamLut());
        list.add(new GobblinLut());
        list.add(new HighCarbLut());
        // The 0-suffixed family runs A0 to R0, 18 entries, but J0 is added before I0.
        list.add(new FilterEffectA0());
        list.add(new FilterEffectB0());
        list.add(new FilterEffectC0());
        list.add(new FilterEffectD0());
        list.add(new FilterEffectE0());
        list.add(new FilterEffectF0());
        list.add(new FilterEffectG0());
        list.add(new FilterEffectH0());
        list.add(new FilterEffectJ0());
        list.add(new FilterEffectI0());
        list.add(new FilterEffectK0());
        list.add(new FilterEffectL0());
        list.add(new FilterEffectM0());
        list.add(new FilterEffectN0());
        list.add(new FilterEffectO0());
        list.add(new FilterEffectP0());
        list.add(new FilterEffectQ0());
        list.add(new FilterEffectR0());
        // The second group of named LUTs has eight entries, Pola669 to Sin.
        list.add(new Pola669Lut());
        list.add(new PolasxLut());
        list.add(new Pro400Lut());
        list.add(new QuoziLut());
        list.add(new SepiaHighLut());
        list.add(new SettledLut());
        list.add(new SeventiesLut());
        list.add(new SinLut());
        // The nine 1-suffixed classes A1 to I1 finish the list. Together with J1 to Q1 at the top,
        // they cover A1 through Q1.
        list.add(new FilterEffectA1());
        list.add(new FilterEffectB1());
        list.add(new FilterEffectC1());
        list.add(new FilterEffectD1());
        list.add(new FilterEffectE1());
        list.add(new FilterEffectF1());
        list.add(new FilterEffectG1());
        list.add(new FilterEffectH1());
        // This is the last add, giving 1 NONE entry plus 69 presets.
        list.add(new FilterEffectI1());
    }
}
