/*
 * Registers the first batch of font assets, 29 entries, into the font registry of the editor's
 * asset settings. The static method fetches the list keyed by FontAsset.class from AssetConfig and
 * adds entries that each pair an id with a path under fonts/. The first 23 ids match the file they
 * load. The last six are extra ids that point at files loaded under other ids.
 * SecondFontAssetRegistrar and ThirdFontAssetRegistrar add to a list requested with the same key.
 */
package app.assets;

import asset.FontAsset;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state.events.SettingsProvider;
import registry.AssetRegistry;

/**
 * Registers font assets.
 */
public final class FontAssetRegistrar {

    /**
     * Register all font assets.
     */
    public static void registerFonts(SettingsProvider settingsProvider) {
        // A null provider fails here with a NullPointerException. The fetched list is reused for
        // every add.
        AssetRegistry<FontAsset> list =
                settingsProvider.getSettings(AssetConfig.class).getAssetList(FontAsset.class);

        // In this block the id is the file name without its extension, and extensions are mixed:
        // aleo_bold is .otf while amaticsc is .ttf.
        list.add(new FontAsset("imgly_font_aleo_bold", "fonts/imgly_font_aleo_bold.otf"));
        list.add(new FontAsset("imgly_font_ostrich_sans_black", "fonts/imgly_font_ostrich_sans_black.otf"));
        list.add(new FontAsset("imgly_font_amaticsc", "fonts/imgly_font_amaticsc.ttf"));
        list.add(new FontAsset("imgly_font_sancreek", "fonts/imgly_font_sancreek.ttf"));
        list.add(new FontAsset("imgly_font_kumar_one_outline", "fonts/imgly_font_kumar_one_outline.ttf"));
        list.add(new FontAsset("imgly_font_fira_sans_regular", "fonts/imgly_font_fira_sans_regular.ttf"));
        list.add(new FontAsset("imgly_font_nixie_one", "fonts/imgly_font_nixie_one.ttf"));
        list.add(new FontAsset("imgly_font_lobster", "fonts/imgly_font_lobster.otf"));
        list.add(new FontAsset("imgly_font_molle", "fonts/imgly_font_molle.ttf"));
        list.add(new FontAsset("imgly_font_ostrich_sans_bold", "fonts/imgly_font_ostrich_sans_bold.otf"));
        list.add(new FontAsset("imgly_font_oswald_semi_bold", "fonts/imgly_font_oswald_semi_bold.ttf"));
        list.add(new FontAsset("imgly_font_codystar", "fonts/imgly_font_codystar.ttf"));
        list.add(new FontAsset("imgly_font_poppins", "fonts/imgly_font_poppins.ttf"));
        list.add(new FontAsset("imgly_font_trash_hand", "fonts/imgly_font_trash_hand.ttf"));
        list.add(new FontAsset("imgly_font_imgly_font_archivo_black", "fonts/imgly_font_archivo_black.ttf"));
        list.add(new FontAsset("imgly_font_carter_one", "fonts/imgly_font_carter_one.ttf"));
        list.add(new FontAsset("imgly_font_krona_one", "fonts/imgly_font_krona_one.ttf"));
        list.add(new FontAsset("imgly_font_monoton", "fonts/imgly_font_monoton.ttf"));
        list.add(new FontAsset("imgly_font_notable", "fonts/imgly_font_notable.ttf"));
        list.add(new FontAsset("imgly_font_palanquin_dark_semi_bold", "fonts/imgly_font_palanquin_dark_semi_bold.ttf"));
        list.add(new FontAsset("imgly_font_stint_ultra_expanded", "fonts/imgly_font_stint_ultra_expanded.ttf"));
        list.add(new FontAsset("imgly_font_yeseva_one", "fonts/imgly_font_yeseva_one.ttf"));
        list.add(new FontAsset("imgly_font_vt323", "fonts/imgly_font_vt323.ttf"));

        // Each of these six ids loads a file that another id also uses. Five files (sancreek,
        // kumar_one_outline, nixie_one, molle, codystar) are registered earlier in this method,
        // and permanent_marker is registered by SecondFontAssetRegistrar. Two ids therefore render
        // with the same file.
        list.add(new FontAsset("imgly_font_bernier_regular", "fonts/imgly_font_sancreek.ttf"));
        list.add(new FontAsset("imgly_font_cheque_regular", "fonts/imgly_font_kumar_one_outline.ttf"));
        list.add(new FontAsset("imgly_font_gagalin_regular", "fonts/imgly_font_permanent_marker.ttf"));
        list.add(new FontAsset("imgly_font_hagin_caps_thin", "fonts/imgly_font_nixie_one.ttf"));
        list.add(new FontAsset("imgly_font_nexa_script", "fonts/imgly_font_molle.ttf"));
        list.add(new FontAsset("imgly_font_perfograma", "fonts/imgly_font_codystar.ttf"));
    }
}
