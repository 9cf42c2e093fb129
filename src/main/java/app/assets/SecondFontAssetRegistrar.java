/*
 * Adds the second batch of font assets, ten entries, to the list obtained with the same
 * FontAsset.class key as the other font registrars. Seven ids load a file named after them, and
 * three more reuse those files under other ids.
 */
package app.assets;

import asset.FontAsset;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state.events.SettingsProvider;
import registry.AssetRegistry;

/**
 * Registers second batch of font assets.
 */
public final class SecondFontAssetRegistrar {

    /**
     * Register second batch of font assets.
     */
    public static void registerSecondFonts(SettingsProvider settingsProvider) {
        AssetRegistry<FontAsset> list =
                settingsProvider.getSettings(AssetConfig.class).getAssetList(FontAsset.class);

        // A null provider fails with a NullPointerException before this first add.
        list.add(new FontAsset("imgly_font_open_sans_bold", "fonts/imgly_font_open_sans_bold.ttf"));
        list.add(new FontAsset("imgly_font_bungee_inline", "fonts/imgly_font_bungee_inline.ttf"));
        list.add(new FontAsset("imgly_font_campton_bold", "fonts/imgly_font_campton_bold.otf"));
        list.add(new FontAsset("imgly_font_galano_grotesque_bold", "fonts/imgly_font_galano_grotesque_bold.otf"));
        list.add(new FontAsset("imgly_font_permanent_marker", "fonts/imgly_font_permanent_marker.ttf"));
        list.add(new FontAsset("imgly_font_roboto_black_italic", "fonts/imgly_font_roboto_black_italic.ttf"));
        list.add(new FontAsset("imgly_font_roboto_light_italic", "fonts/imgly_font_roboto_light_italic.ttf"));

        // The three ids below load files added just above. intro_inline reuses bungee_inline, and
        // the two panton ids reuse the roboto black italic and light italic files.
        list.add(new FontAsset("imgly_font_intro_inline", "fonts/imgly_font_bungee_inline.ttf"));
        list.add(new FontAsset("imgly_font_panton_black_italic_caps", "fonts/imgly_font_roboto_black_italic.ttf"));
        list.add(new FontAsset("imgly_font_panton_light_italic_caps", "fonts/imgly_font_roboto_light_italic.ttf"));
    }
}
