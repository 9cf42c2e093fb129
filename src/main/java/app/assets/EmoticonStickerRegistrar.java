/*
 * Adds the emoticon stickers, 58 in all, to the same kind of sticker registry used for animated
 * and shape stickers. The method looks up AssetConfig through the provider once and takes the list
 * keyed by StickerAsset.class. It then issues one add per sticker in three runs separated by blank
 * lines. Every entry pairs an id with a distinct EmoticonStickerPaths field and the shared
 * NO_OPTIONS mode. Nothing is returned and no state is kept, so each call repeats every add, and
 * the result is visible to callers only through that list.
 */
package app.assets;

import asset.StickerAsset;
import asset.StickerAsset.StickerOptionMode;
import emoticons.EmoticonStickerPaths;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state.events.SettingsProvider;
import registry.AssetRegistry;

/**
 * Registers emoticon sticker assets.
 */
public final class EmoticonStickerRegistrar {

    /**
     * Register all emoticon sticker assets.
     */
    public static void registerEmoticonStickers(SettingsProvider settingsProvider) {
        // The provider is dereferenced here, so a null argument throws a NullPointerException
        // before any entry is added. The registry is fetched once and reused for all 58 adds.
        AssetRegistry<StickerAsset> list =
                settingsProvider.getSettings(AssetConfig.class).getAssetList(StickerAsset.class);

        // Emoticon Sticker
        StickerOptionMode noOptions = StickerOptionMode.NO_OPTIONS;

        // The first run has 33 entries, grin through pumpkin. Each id is imgly_sticker_emoticons_
        // plus the snake_case form of the field name, so grin maps to grin and wideGrin further
        // down maps to wide_grin.
        list.add(new StickerAsset("imgly_sticker_emoticons_grin", EmoticonStickerPaths.grin, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_laugh", EmoticonStickerPaths.laugh, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_smile", EmoticonStickerPaths.smile, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_wink", EmoticonStickerPaths.wink, noOptions));
        // Multi-word field names become underscored ids under the same rule: tongueOutWink gives
        // tongue_out_wink, and steamingFurious, loudCry and notSpeakingToYou below follow it too.
        list.add(new StickerAsset("imgly_sticker_emoticons_tongue_out_wink", EmoticonStickerPaths.tongueOutWink, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_angel", EmoticonStickerPaths.angel, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_kisses", EmoticonStickerPaths.kisses, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_loving", EmoticonStickerPaths.loving, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_kiss", EmoticonStickerPaths.kiss, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_wave", EmoticonStickerPaths.wave, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_nerd", EmoticonStickerPaths.nerd, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_cool", EmoticonStickerPaths.cool, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_blush", EmoticonStickerPaths.blush, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_duckface", EmoticonStickerPaths.duckface, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_furious", EmoticonStickerPaths.furious, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_angry", EmoticonStickerPaths.angry, noOptions));
        // furious, angry and steaming_furious are separate entries, each with its own path field.
        // No entry in this method reuses another entry's path.
        list.add(new StickerAsset("imgly_sticker_emoticons_steaming_furious", EmoticonStickerPaths.steamingFurious, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_sad", EmoticonStickerPaths.sad, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_anxious", EmoticonStickerPaths.anxious, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_cry", EmoticonStickerPaths.cry, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_sobbing", EmoticonStickerPaths.sobbing, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_loud_cry", EmoticonStickerPaths.loudCry, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_wide_grin", EmoticonStickerPaths.wideGrin, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_impatient", EmoticonStickerPaths.impatient, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_tired", EmoticonStickerPaths.tired, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_asleep", EmoticonStickerPaths.asleep, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_sleepy", EmoticonStickerPaths.sleepy, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_deceased", EmoticonStickerPaths.deceased, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_attention", EmoticonStickerPaths.attention, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_question", EmoticonStickerPaths.question, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_not_speaking_to_you", EmoticonStickerPaths.notSpeakingToYou, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_sick", EmoticonStickerPaths.sick, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_pumpkin", EmoticonStickerPaths.pumpkin, noOptions));

        // The second run has eight entries, boxer through sunbathing. The blank line before it is
        // only layout: these entries go into the same list with the same NO_OPTIONS mode as the
        // first run.
        list.add(new StickerAsset("imgly_sticker_emoticons_boxer", EmoticonStickerPaths.boxer, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_idea", EmoticonStickerPaths.idea, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_smoking", EmoticonStickerPaths.smoking, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_beer", EmoticonStickerPaths.beer, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_skateboard", EmoticonStickerPaths.skateboard, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_guitar", EmoticonStickerPaths.guitar, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_music", EmoticonStickerPaths.music, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_sunbathing", EmoticonStickerPaths.sunbathing, noOptions));

        // The third run has seventeen entries, hippie through chicken, which brings the method to
        // 33 + 8 + 17 = 58 add calls.
        list.add(new StickerAsset("imgly_sticker_emoticons_hippie", EmoticonStickerPaths.hippie, noOptions));
        // The id keeps the field's spelling, humourous, so the id and field name still match
        // letter for letter after the prefix.
        list.add(new StickerAsset("imgly_sticker_emoticons_humourous", EmoticonStickerPaths.humourous, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_hitman", EmoticonStickerPaths.hitman, noOptions));
        // harryPotter becomes harry_potter, and babyChicken below becomes baby_chicken, under the
        // same snake_case rule as the rest of the file.
        list.add(new StickerAsset("imgly_sticker_emoticons_harry_potter", EmoticonStickerPaths.harryPotter, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_business", EmoticonStickerPaths.business, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_batman", EmoticonStickerPaths.batman, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_skull", EmoticonStickerPaths.skull, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_ninja", EmoticonStickerPaths.ninja, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_masked", EmoticonStickerPaths.masked, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_alien", EmoticonStickerPaths.alien, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_wrestler", EmoticonStickerPaths.wrestler, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_devil", EmoticonStickerPaths.devil, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_star", EmoticonStickerPaths.star, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_baby_chicken", EmoticonStickerPaths.babyChicken, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_rabbit", EmoticonStickerPaths.rabbit, noOptions));
        list.add(new StickerAsset("imgly_sticker_emoticons_pig", EmoticonStickerPaths.pig, noOptions));
        // This is the final add, so chicken is the last of the 58 entries the method appends.
        list.add(new StickerAsset("imgly_sticker_emoticons_chicken", EmoticonStickerPaths.chicken, noOptions));
    }
}
