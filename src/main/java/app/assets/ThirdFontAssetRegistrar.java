/*
 * Adds the third batch of font assets, nineteen entries, to the list keyed by FontAsset.class.
 * Sixteen ids are paired with font files, and the last three are extra ids that reuse files from
 * this batch. Several ids in this file load a file that other ids also use.
 */
package app.assets;

import asset.FontAsset;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state.events.SettingsProvider;
import registry.AssetRegistry;

/**
 * Registers third batch of font assets.
 */
public final class ThirdFontAssetRegistrar {

    /**
     * Register third batch of font assets.
     */
    public static void registerThirdFonts(SettingsProvider settingsProvider) {
        AssetRegistry<FontAsset> list =
                settingsProvider.getSettings(AssetConfig.class).getAssetList(FontAsset.class);

        // A null provider fails with a NullPointerException before any of the nineteen adds.
        list.add(new FontAsset("imgly_font_abril_fatface_regular", "fonts/imgly_font_abril_fatface_regular.ttf"));
        list.add(new FontAsset("imgly_font_amberlight", "fonts/imgly_font_amberlight.otf"));
        list.add(new FontAsset("imgly_font_handycheera_regular", "fonts/imgly_font_handycheera_regular.otf"));
        // hello_sunshine and hello_sunshine_italic both load wolesbro.otf, the same file later
        // added under the id wolesbro. hello_sunshine_marker loads the permanent marker file that
        // SecondFontAssetRegistrar registers.
        list.add(new FontAsset("imgly_font_hello_sunshine", "fonts/imgly_font_wolesbro.otf"));
        list.add(new FontAsset("imgly_font_hello_sunshine_italic", "fonts/imgly_font_wolesbro.otf"));
        list.add(new FontAsset("imgly_font_hello_sunshine_marker", "fonts/imgly_font_permanent_marker.ttf"));
        list.add(new FontAsset("imgly_font_montserrat_light", "fonts/imgly_font_montserrat_light.otf"));
        list.add(new FontAsset("imgly_font_ostrich_sans_heavy", "fonts/imgly_font_ostrich_sans_heavy.otf"));
        list.add(new FontAsset("imgly_font_roboto_black", "fonts/imgly_font_roboto_black.ttf"));
        list.add(new FontAsset("imgly_font_roboto_light", "fonts/imgly_font_roboto_light.ttf"));
        list.add(new FontAsset("imgly_font_petit_formal_script", "fonts/imgly_font_petit_formal_script.ttf"));
        list.add(new FontAsset("imgly_font_rasa_500", "fonts/imgly_font_rasa_500.ttf"));
        list.add(new FontAsset("imgly_font_rasa_regular", "fonts/imgly_font_rasa_regular.ttf"));
        list.add(new FontAsset("imgly_font_sue_ellen_francisco", "fonts/imgly_font_sue_ellen_francisco.ttf"));
        list.add(new FontAsset("imgly_font_ultra", "fonts/imgly_font_ultra.ttf"));
        list.add(new FontAsset("imgly_font_wolesbro", "fonts/imgly_font_wolesbro.otf"));

        // These three ids reuse files added above: the panton caps ids load the roboto black and
        // light files, and summer_font_light loads sue_ellen_francisco.
        list.add(new FontAsset("imgly_font_panton_black_caps", "fonts/imgly_font_roboto_black.ttf"));
        list.add(new FontAsset("imgly_font_panton_light_caps", "fonts/imgly_font_roboto_light.ttf"));
        list.add(new FontAsset("imgly_font_summer_font_light", "fonts/imgly_font_sue_ellen_francisco.ttf"));
    }
}
