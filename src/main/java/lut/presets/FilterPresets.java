/*
 * Builds the item lists for filter selection from one fixed set of 69 filter ids plus a leading
 * none entry. getCategorizedFilters groups those ids into seven FolderItem categories, each with
 * its own id, FilterResIds value and LutImageResources image. getFlatFilters lists the same ids at
 * one level, in the same category order, with a few positions swapped inside groups. Each filter
 * is a p_2 pairing an id string with a FilterResIds value, and many ids match those passed to the
 * ColorLut subclasses in this package. Both methods create new lists on every call and share no
 * fields, so they can be called in any order.
 */
package lut.presets;

import app.ui.support.DataSourceIdItemList;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.item.ClickableItem;
import ly.img.android.pesdk.ui.panels.item.p_2;
import ly.img.android.pesdk.ui.panels.item.FolderItem;

/**
 * Declared abstract and holding only static methods, so it serves as a container and cannot be
 * instantiated directly.
 */
public abstract class FilterPresets {
    /**
     * Returns 8 top-level entries: the none item, then the Duotone, B/W, Vintage, Smooth, Cold,
     * Warm and Legacy folders in that order, holding 8, 7, 5, 6, 6, 5 and 32 children (69 in all).
     */
    public static DataSourceIdItemList<ClickableItem> getCategorizedFilters() {
        // Top-level entries: the "none" item plus one FolderItem per category.
        DataSourceIdItemList<ClickableItem> categories = new DataSourceIdItemList<ClickableItem>();
        // A single scratch list is reused for every category: it is filled, handed to that
        // category's FolderItem, then cleared before the next category starts, so when each
        // FolderItem constructor runs the list holds only that category's children.
        DataSourceIdItemList<ClickableItem> categoryChildren = new DataSourceIdItemList<ClickableItem>();

        // The none entry is added directly to the top level rather than to any folder, and it is
        // index 0 here just as in getFlatFilters.
        p_2 noFilter = new p_2("imgly_filter_none", FilterResIds.filterNone);
        categories.add(noFilter);

        // Start adding Duotone Filters
        categoryChildren.add(new p_2("imgly_duotone_desert", FilterResIds.duotoneDesert));
        // Duotone children go in the order desert, peach, clash, plum, breezy, deepblue, frog,
        // sunset, whereas getFlatFilters lists the same eight ids alphabetically.
        categoryChildren.add(new p_2("imgly_duotone_peach", FilterResIds.duotonePeach));
        categoryChildren.add(new p_2("imgly_duotone_clash", FilterResIds.duotoneClash));
        categoryChildren.add(new p_2("imgly_duotone_plum", FilterResIds.duotonePlum));
        categoryChildren.add(new p_2("imgly_duotone_breezy", FilterResIds.duotoneBreezy));
        categoryChildren.add(new p_2("imgly_duotone_deepblue", FilterResIds.duotoneDeepblue));
        categoryChildren.add(new p_2("imgly_duotone_frog", FilterResIds.duotoneFrog));
        categoryChildren.add(new p_2("imgly_duotone_sunset", FilterResIds.duotoneSunset));

        // Each FolderItem receives a category id, its FilterResIds value and an image from
        // LutImageResources, plus the scratch list as it stands at this moment.
        categories.add(new FolderItem("imgly_filter_category_duotone", FilterResIds.categoryDuotone,
                ImageSource.create(LutImageResources.categoryDuotone), categoryChildren));
        // Clearing only after the FolderItem is constructed matters: moving the clear above the
        // add would hand this folder an empty list, and dropping it would carry these eight
        // entries into the B/W folder.
        categoryChildren.clear();
        // End


        // Start adding B/W Filters
        categoryChildren.add(new p_2("imgly_lut_ad1920", FilterResIds.lutAd1920));
        categoryChildren.add(new p_2("imgly_lut_bw", FilterResIds.lutBw));
        categoryChildren.add(new p_2("imgly_lut_x400", FilterResIds.lutX400));
        categoryChildren.add(new p_2("imgly_lut_litho", FilterResIds.lutLitho));
        categoryChildren.add(new p_2("imgly_lut_sepiahigh", FilterResIds.lutSepiahigh));
        categoryChildren.add(new p_2("imgly_lut_plate", FilterResIds.lutPlate));
        categoryChildren.add(new p_2("imgly_lut_sin", FilterResIds.lutSin));

        // Same pattern as Duotone: category id, FilterResIds value, category image, then the seven
        // children gathered above.
        categories.add(new FolderItem("imgly_filter_category_bw", FilterResIds.categoryBw,
                ImageSource.create(LutImageResources.categoryBw), categoryChildren));
        // Empties the scratch list so the Vintage folder starts from zero entries.
        categoryChildren.clear();
        // End


        // Start adding Vintage Filters
        categoryChildren.add(new p_2("imgly_lut_blues", FilterResIds.lutBlues));
        categoryChildren.add(new p_2("imgly_lut_front", FilterResIds.lutFront));
        categoryChildren.add(new p_2("imgly_lut_texas", FilterResIds.lutTexas));
        categoryChildren.add(new p_2("imgly_lut_celsius", FilterResIds.lutCelsius));
        categoryChildren.add(new p_2("imgly_lut_cool", FilterResIds.lutCool));

        // Vintage is the third folder, so it is index 3 of the returned list after none, Duotone
        // and B/W.
        categories.add(new FolderItem("imgly_filter_category_vintage", FilterResIds.categoryVintage,
                ImageSource.create(LutImageResources.categoryVintage), categoryChildren));
        // Reset before the Smooth group so none of the five Vintage ids leak into it.
        categoryChildren.clear();
        // End


        // Start adding Smooth Filters
        categoryChildren.add(new p_2("imgly_lut_chest", FilterResIds.lutChest));
        categoryChildren.add(new p_2("imgly_lut_winter", FilterResIds.lutWinter));
        categoryChildren.add(new p_2("imgly_lut_kdynamic", FilterResIds.lutKdynamic));
        categoryChildren.add(new p_2("imgly_lut_fall", FilterResIds.lutFall));
        categoryChildren.add(new p_2("imgly_lut_lenin", FilterResIds.lutLenin));
        categoryChildren.add(new p_2("imgly_lut_pola669", FilterResIds.lutPola669));

        // Fourth folder, built from the six Smooth children currently in the scratch list.
        categories.add(new FolderItem("imgly_filter_category_smooth", FilterResIds.categorySmooth,
                ImageSource.create(LutImageResources.categorySmooth), categoryChildren));
        // Reset before the Cold group begins.
        categoryChildren.clear();
        // End


        // Start adding Cold Filters
        categoryChildren.add(new p_2("imgly_lut_elder", FilterResIds.lutElder));
        categoryChildren.add(new p_2("imgly_lut_orchid", FilterResIds.lutOrchid));
        categoryChildren.add(new p_2("imgly_lut_bleached", FilterResIds.lutBleached));
        categoryChildren.add(new p_2("imgly_lut_bleachedblue", FilterResIds.lutBleachedblue));
        categoryChildren.add(new p_2("imgly_lut_breeze", FilterResIds.lutBreeze));
        categoryChildren.add(new p_2("imgly_lut_blueshadows", FilterResIds.lutBlueshadows));

        // Fifth folder, created with the Cold category id, value and image.
        categories.add(new FolderItem("imgly_filter_category_cold", FilterResIds.categoryCold,
                ImageSource.create(LutImageResources.categoryCold), categoryChildren));
        // Reset before the Warm group begins.
        categoryChildren.clear();
        // End


        // Start adding Warm Filters
        categoryChildren.add(new p_2("imgly_lut_sunset", FilterResIds.lutSunset));
        categoryChildren.add(new p_2("imgly_lut_eighties", FilterResIds.lutEighties));
        categoryChildren.add(new p_2("imgly_lut_evening", FilterResIds.lutEvening));
        categoryChildren.add(new p_2("imgly_lut_k2", FilterResIds.lutK2));
        categoryChildren.add(new p_2("imgly_lut_nogreen", FilterResIds.lutNogreen));

        // Sixth folder, built from the five Warm children.
        categories.add(new FolderItem("imgly_filter_category_warm", FilterResIds.categoryWarm,
                ImageSource.create(LutImageResources.categoryWarm), categoryChildren));
        // Reset before Legacy, the largest group.
        categoryChildren.clear();
        // End


        // Start adding Legacy Filters
        categoryChildren.add(new p_2("imgly_lut_ancient", FilterResIds.lutAncient));
        categoryChildren.add(new p_2("imgly_lut_cottoncandy", FilterResIds.lutCottoncandy));
        categoryChildren.add(new p_2("imgly_lut_classic", FilterResIds.lutClassic));
        categoryChildren.add(new p_2("imgly_lut_colorful", FilterResIds.lutColorful));
        categoryChildren.add(new p_2("imgly_lut_creamy", FilterResIds.lutCreamy));
        categoryChildren.add(new p_2("imgly_lut_fixie", FilterResIds.lutFixie));
        categoryChildren.add(new p_2("imgly_lut_food", FilterResIds.lutFood));
        categoryChildren.add(new p_2("imgly_lut_fridge", FilterResIds.lutFridge));
        // imgly_lut_clam sits between fridge and gobblin in both methods; ClamLut passes that same
        // id.
        categoryChildren.add(new p_2("imgly_lut_clam", FilterResIds.lutClam));
        categoryChildren.add(new p_2("imgly_lut_gobblin", FilterResIds.lutGobblin));
        categoryChildren.add(new p_2("imgly_lut_highcontrast", FilterResIds.lutHighcontrast));
        categoryChildren.add(new p_2("imgly_lut_highcarb", FilterResIds.lutHighcarb));
        categoryChildren.add(new p_2("imgly_lut_k1", FilterResIds.lutK1));
        categoryChildren.add(new p_2("imgly_lut_k6", FilterResIds.lutK6));
        categoryChildren.add(new p_2("imgly_lut_keen", FilterResIds.lutKeen));
        categoryChildren.add(new p_2("imgly_lut_lomo", FilterResIds.lutLomo));
        categoryChildren.add(new p_2("imgly_lut_lomo100", FilterResIds.lutLomo100));
        categoryChildren.add(new p_2("imgly_lut_lucid", FilterResIds.lutLucid));
        categoryChildren.add(new p_2("imgly_lut_mellow", FilterResIds.lutMellow));
        categoryChildren.add(new p_2("imgly_lut_neat", FilterResIds.lutNeat));
        categoryChildren.add(new p_2("imgly_lut_pale", FilterResIds.lutPale));
        categoryChildren.add(new p_2("imgly_lut_pitched", FilterResIds.lutPitched));
        categoryChildren.add(new p_2("imgly_lut_polasx", FilterResIds.lutPolasx));
        categoryChildren.add(new p_2("imgly_lut_pro400", FilterResIds.lutPro400));
        categoryChildren.add(new p_2("imgly_lut_quozi", FilterResIds.lutQuozi));
        categoryChildren.add(new p_2("imgly_lut_settled", FilterResIds.lutSettled));
        categoryChildren.add(new p_2("imgly_lut_seventies", FilterResIds.lutSeventies));
        categoryChildren.add(new p_2("imgly_lut_soft", FilterResIds.lutSoft));
        categoryChildren.add(new p_2("imgly_lut_steel", FilterResIds.lutSteel));
        categoryChildren.add(new p_2("imgly_lut_summer", FilterResIds.lutSummer));
        categoryChildren.add(new p_2("imgly_lut_tender", FilterResIds.lutTender));
        categoryChildren.add(new p_2("imgly_lut_twilight", FilterResIds.lutTwilight));

        // Legacy is the seventh and last folder, so it ends the returned list at index 7.
        categories.add(new FolderItem("imgly_filter_category_legacy", FilterResIds.categoryLegacy,
                ImageSource.create(LutImageResources.categoryLegacy), categoryChildren));
        // End

        categoryChildren.clear();

        // The returned list is new on each call and holds 1 + 7 = 8 entries, with the none item at
        // index 0.
        return categories;
    }


    /**
     * Returns 70 entries at a single level, the none item followed by all 69 filter ids, grouped
     * in the same category order as getCategorizedFilters but without FolderItem wrappers or
     * category images.
     */
    public static DataSourceIdItemList<ClickableItem> getFlatFilters() {
        // A separate list from anything getCategorizedFilters builds; its p_2 items are new
        // instances carrying the same ids.
        DataSourceIdItemList<ClickableItem> fullList = new DataSourceIdItemList<ClickableItem>();

        // Index 0 is the none entry, matching the first top-level entry of the categorized list.
        p_2 noFilter = new p_2("imgly_filter_none", FilterResIds.filterNone);
        fullList.add(noFilter);

        // Start adding Duotone Filters
        fullList.add(new p_2("imgly_duotone_breezy", FilterResIds.duotoneBreezy));
        fullList.add(new p_2("imgly_duotone_clash", FilterResIds.duotoneClash));
        fullList.add(new p_2("imgly_duotone_deepblue", FilterResIds.duotoneDeepblue));
        fullList.add(new p_2("imgly_duotone_desert", FilterResIds.duotoneDesert));
        fullList.add(new p_2("imgly_duotone_frog", FilterResIds.duotoneFrog));
        fullList.add(new p_2("imgly_duotone_peach", FilterResIds.duotonePeach));
        fullList.add(new p_2("imgly_duotone_plum", FilterResIds.duotonePlum));
        fullList.add(new p_2("imgly_duotone_sunset", FilterResIds.duotoneSunset));
        // End

        // Start adding B/W Filters
        fullList.add(new p_2("imgly_lut_sin", FilterResIds.lutSin));
        fullList.add(new p_2("imgly_lut_ad1920", FilterResIds.lutAd1920));
        fullList.add(new p_2("imgly_lut_bw", FilterResIds.lutBw));
        fullList.add(new p_2("imgly_lut_x400", FilterResIds.lutX400));
        fullList.add(new p_2("imgly_lut_litho", FilterResIds.lutLitho));
        fullList.add(new p_2("imgly_lut_sepiahigh", FilterResIds.lutSepiahigh));
        fullList.add(new p_2("imgly_lut_plate", FilterResIds.lutPlate));
        // End

        // Start adding Vintage Filters
        fullList.add(new p_2("imgly_lut_blues", FilterResIds.lutBlues));
        fullList.add(new p_2("imgly_lut_front", FilterResIds.lutFront));
        fullList.add(new p_2("imgly_lut_texas", FilterResIds.lutTexas));
        fullList.add(new p_2("imgly_lut_celsius", FilterResIds.lutCelsius));
        fullList.add(new p_2("imgly_lut_cool", FilterResIds.lutCool));
        // End

        // Start adding Smooth Filters
        fullList.add(new p_2("imgly_lut_chest", FilterResIds.lutChest));
        fullList.add(new p_2("imgly_lut_winter", FilterResIds.lutWinter));
        fullList.add(new p_2("imgly_lut_kdynamic", FilterResIds.lutKdynamic));
        fullList.add(new p_2("imgly_lut_fall", FilterResIds.lutFall));
        fullList.add(new p_2("imgly_lut_lenin", FilterResIds.lutLenin));
        fullList.add(new p_2("imgly_lut_pola669", FilterResIds.lutPola669));
        // End

        // Start adding Cold Filters
        fullList.add(new p_2("imgly_lut_elder", FilterResIds.lutElder));
        fullList.add(new p_2("imgly_lut_orchid", FilterResIds.lutOrchid));
        fullList.add(new p_2("imgly_lut_bleached", FilterResIds.lutBleached));
        fullList.add(new p_2("imgly_lut_bleachedblue", FilterResIds.lutBleachedblue));
        fullList.add(new p_2("imgly_lut_breeze", FilterResIds.lutBreeze));
        fullList.add(new p_2("imgly_lut_blueshadows", FilterResIds.lutBlueshadows));
        // End

        // Start adding Warm Filters
        fullList.add(new p_2("imgly_lut_sunset", FilterResIds.lutSunset));
        fullList.add(new p_2("imgly_lut_eighties", FilterResIds.lutEighties));
        fullList.add(new p_2("imgly_lut_evening", FilterResIds.lutEvening));
        fullList.add(new p_2("imgly_lut_k2", FilterResIds.lutK2));
        fullList.add(new p_2("imgly_lut_nogreen", FilterResIds.lutNogreen));
        // End

        // Start adding Legacy Filters
        fullList.add(new p_2("imgly_lut_ancient", FilterResIds.lutAncient));
        fullList.add(new p_2("imgly_lut_classic", FilterResIds.lutClassic));
        fullList.add(new p_2("imgly_lut_colorful", FilterResIds.lutColorful));
        fullList.add(new p_2("imgly_lut_cottoncandy", FilterResIds.lutCottoncandy));
        fullList.add(new p_2("imgly_lut_creamy", FilterResIds.lutCreamy));
        fullList.add(new p_2("imgly_lut_fixie", FilterResIds.lutFixie));
        fullList.add(new p_2("imgly_lut_food", FilterResIds.lutFood));
        fullList.add(new p_2("imgly_lut_fridge", FilterResIds.lutFridge));
        fullList.add(new p_2("imgly_lut_clam", FilterResIds.lutClam));
        fullList.add(new p_2("imgly_lut_gobblin", FilterResIds.lutGobblin));
        // highcarb comes before highcontrast here, the reverse of the Legacy folder.
        fullList.add(new p_2("imgly_lut_highcarb", FilterResIds.lutHighcarb));
        fullList.add(new p_2("imgly_lut_highcontrast", FilterResIds.lutHighcontrast));
        fullList.add(new p_2("imgly_lut_k1", FilterResIds.lutK1));
        fullList.add(new p_2("imgly_lut_k6", FilterResIds.lutK6));
        fullList.add(new p_2("imgly_lut_keen", FilterResIds.lutKeen));
        fullList.add(new p_2("imgly_lut_lomo", FilterResIds.lutLomo));
        fullList.add(new p_2("imgly_lut_lomo100", FilterResIds.lutLomo100));
        fullList.add(new p_2("imgly_lut_lucid", FilterResIds.lutLucid));
        fullList.add(new p_2("imgly_lut_mellow", FilterResIds.lutMellow));
        fullList.add(new p_2("imgly_lut_neat", FilterResIds.lutNeat));
        fullList.add(new p_2("imgly_lut_pale", FilterResIds.lutPale));
        fullList.add(new p_2("imgly_lut_pitched", FilterResIds.lutPitched));
        fullList.add(new p_2("imgly_lut_polasx", FilterResIds.lutPolasx));
        fullList.add(new p_2("imgly_lut_pro400", FilterResIds.lutPro400));
        fullList.add(new p_2("imgly_lut_quozi", FilterResIds.lutQuozi));
        fullList.add(new p_2("imgly_lut_settled", FilterResIds.lutSettled));
        fullList.add(new p_2("imgly_lut_seventies", FilterResIds.lutSeventies));
        fullList.add(new p_2("imgly_lut_soft", FilterResIds.lutSoft));
        fullList.add(new p_2("imgly_lut_steel", FilterResIds.lutSteel));
        fullList.add(new p_2("imgly_lut_summer", FilterResIds.lutSummer));
        fullList.add(new p_2("imgly_lut_tender", FilterResIds.lutTender));
        // twilight is the last entry, index 69, just as it closes the Legacy folder.
        fullList.add(new p_2("imgly_lut_twilight", FilterResIds.lutTwilight));
        // End

        return fullList;
    }

}
