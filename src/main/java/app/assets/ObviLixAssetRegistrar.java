/*
 * Fills the text design list in AssetConfig with the four built-in designs, one new instance each.
 */
package app.assets;

import app.obvilix.ObviLix;
import app.obvilix.ObviLixCelebrate;
import app.obvilix.ObviLixCelebrateSimple;
import app.obvilix.ObviLixEqualWidth;
import app.obvilix.ObviLixEqualWidthFat;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state.events.SettingsProvider;
import registry.AssetRegistry;

/**
 * Registers text design assets.
 */
public final class ObviLixAssetRegistrar {

    /**
     * Register all text design assets, each under its design's own id.
     */
    public static void registerObviLixes(SettingsProvider settingsProvider) {
        // The list comes from the settings object itself, so the additions are visible to
        // everything reading those settings.
        AssetRegistry<ObviLix> list =
                settingsProvider.getSettings(AssetConfig.class).getAssetList(ObviLix.class);

        // These instances have no AssetConfig yet; attach must run on each before its fonts are
        // read.
        list.add(new ObviLixCelebrate());
        list.add(new ObviLixCelebrateSimple());
        list.add(new ObviLixEqualWidth());
        list.add(new ObviLixEqualWidthFat());
    }
}
