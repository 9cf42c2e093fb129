/*
 * Applies a parsed sticker configuration to a SettingsList for the sticker tool. StickerClass
 * holds the nullable options read from configuration. applyOn first collects every built-in
 * sticker category and sticker whose classes can be loaded. It then rewrites the UiConfigSticker
 * color, option, quick-option and sticker lists from whichever options are set, and registers a
 * StickerAsset in the asset config for each configured sticker it has to create. An unset option
 * leaves its model list unchanged, except categories: when that option is unset, a default
 * category set is installed.
 */
package ly.img.android.sdk.config

import android.util.Log
import license.SettingsHolder
import app.stickers.AnimatedStickers
import asset.StickerAsset
import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ImagePickItem
import ly.img.android.pesdk.ui.panels.item.ClickableItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.IconModeItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import app.resources.ResourceIds
import asset.ColorAsset
import com.ralnoto.veve.R
import resources.ButtonIcons
import resources.TitleIds
import ui.ItemIds

/**
 * Every property is nullable, and null means "not configured". Each block in applyOn only runs
 * when its property is non-null.
 */
@FancyJsonConfigClass
internal class StickerClass {
    /**
     * When set, this list fully decides the sticker lists and their order. When null, the built-in
     * categories in myStickerCategories are used instead.
     */
    var categories: Array<StickerCategoryClass>? = null
    var colors: Array<ColorPalette>? = null
    /**
     * Only the value true adds the image picker entry. Both null and false leave it out.
     */
    var personalStickers: Boolean? = null
    /**
     * This sets a value held on the StickerAsset type itself, not on the SettingsList passed to
     * applyOn.
     */
    var defaultPersonalStickerTintMode: TintMode? = null
    var actions: Array<StickerAction>? = null
    var canvasActions: Array<StickerCanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            // availableStickerCategories is the lookup pool for configured category identifiers.
            // myStickerCategories is the default list used when categories is null. The two differ
            // only in the animated category and in the lu.a_2() entry.
            val availableStickerCategories = DataSourceIdItemList<ClickableItem>()
            val myStickerCategories = DataSourceIdItemList<ClickableItem>()

            // Each source has its own try, so if one class cannot be loaded at runtime, only that
            // source is skipped and the others are still added.
            try {
                availableStickerCategories.add(rs.EmoticonStickerPack.getCategory())
                myStickerCategories.add(rs.EmoticonStickerPack.getCategory())
            } catch (ignore: NoClassDefFoundError) {
            }
            try {
                availableStickerCategories.add(ss.ShapeStickerPack.getCategory())
                myStickerCategories.add(ss.ShapeStickerPack.getCategory())
            } catch (ignore: NoClassDefFoundError) {
            }
            try {
                availableStickerCategories.add(AnimatedStickers.createAnimatedCategory())
                // The animated category is always offered for lookup by identifier. It joins the
                // default list only for the VESDK settings holder.
                if (settingsList.settingsHolder == SettingsHolder.VESDK) {
                    myStickerCategories.add(AnimatedStickers.createAnimatedCategory())
                }
            } catch (ignore: NoClassDefFoundError) {
            }
            try {
                availableStickerCategories.add(lu.a_2())
            } catch (ignore: NoClassDefFoundError) {
            }

            // This is the pool of built-in stickers. Configured sticker identifiers are matched
            // against it before a new StickerItem is created.
            val availableSticker = DataSourceIdItemList<StickerItem>().also {
                try {
                    it.addAll(rs.EmoticonStickerPack.getStickers())
                } catch (ignore: NoClassDefFoundError) {
                }
                try {
                    it.addAll(ss.ShapeStickerPack.getStickers())
                } catch (ignore: NoClassDefFoundError) {
                }
                try {
                    val id = AnimatedStickers.createAnimatedStickers()
                    it.addAll(id)
                } catch (ignore: NoClassDefFoundError) {
                }
            }

            val sticker = settingsList.getSettingsModel(UiConfigSticker::class.java)

            // A configured palette replaces the current colors completely; the AdjustableColorItem entry is always
            // added first, so a palette of n entries gives n + 1 items.
            colors?.also { defColors ->
                sticker.colorList.clear()
                sticker.colorList.add(AdjustableColorItem(TitleIds.colorAdjustable))

                // An entry without a color value throws a RuntimeException, which the outer catch
                // does not handle. The color list has already been cleared and partly refilled by
                // then.
                defColors.forEach {
                    val name = it.name
                    val colorValue = it.color?.value
                        ?: throw RuntimeException("Sticker color value is not defined")
                    sticker.colorList.add(ColorItem2(name, ColorAsset(colorValue)))
                }

            }

            defaultPersonalStickerTintMode?.also {
                // The personal-sticker default uses the solidMode and colorizedMode constants.
                // Configured stickers further down use SOLID_STICKER and COLORIZED_STICKER
                // instead.
                val personalStickerOption = when (it) {
                    TintMode.NONE -> StickerAsset.StickerOptionMode.NO_OPTIONS
                    TintMode.SOLID -> StickerAsset.StickerOptionMode.solidMode
                    TintMode.COLORIZED -> StickerAsset.StickerOptionMode.colorizedMode
                    TintMode.ADJUSTMENTS -> StickerAsset.StickerOptionMode.ADJUSTMENT_OPTIONS
                }

                StickerAsset.defaultOptions = personalStickerOption
            }

            // The option list is rebuilt in the order of the configured actions. An empty array
            // leaves it empty, and a repeated action adds its items again.
            actions?.also { defActions ->
                sticker.optionList.clear()

                defActions.forEach {
                    when (it) {
                        // COLOR is the only action that adds two items.
                        StickerAction.COLOR -> {
                            sticker.optionList.add(ColorItem(2, 0))
                            sticker.optionList.add(ColorItem(1, 0))
                        }
                        StickerAction.CONTRAST -> sticker.optionList.add(IconModeItem(10))
                        StickerAction.SATURATION -> sticker.optionList.add(
                            IconModeItem(
                                11
                            )
                        )
                        StickerAction.BRIGHTNESS -> sticker.optionList.add(
                            IconModeItem(
                                12
                            )
                        )
                        StickerAction.OPACITY -> sticker.optionList.add(IconModeItem(13))
                        StickerAction.STRAIGHTEN -> sticker.optionList.add(
                            IconModeItem(
                                5
                            )
                        )
                        StickerAction.REPLACE -> sticker.optionList.add(IconModeItem(14))
                        // REMOVE_BACKGROUND builds a full OptionItem with its own label and icon,
                        // unlike the bare IconModeItem ids used by the other actions.
                        StickerAction.REMOVE_BACKGROUND -> sticker.optionList.add(OptionItem(
                            15,
                            R.string.imgly_remove_background,
                            ImageSource.create(R.drawable.imgly_icon_remove_background)
                        ))
                        StickerAction.DURATION -> sticker.optionList.add(IconModeItem(16))
                    }
                }
            }

            // The property is copied into a local val so the null check smart-casts it for the
            // `in` tests inside the lambdas.
            val canvasActions = canvasActions
            if (canvasActions != null) {
                sticker.quickOptionList.apply {
                    // The order in the quick-option list is fixed by these three groups, not by
                    // the order in canvasActions. Disabled entries are dropped by listOfNotNull.
                    // For example, canvasActions of [UNDO, ADD] gives the groups [add], [],
                    // [undo].
                    SpaceItem.buildGroupedList(
                        list = this,
                        groups = listOfNotNull(
                            listOfNotNull(
                                OptionItem(
                                    0,
                                    R.string.imgly_add,
                                    ImageSource.create(R.drawable.imgly_icon_add)
                                ).takeIf { StickerCanvasAction.ADD in canvasActions },
                                OptionItem(
                                    7,
                                    ItemIds.titleDelete,
                                    ImageSource.create(ButtonIcons.DELETE)
                                ).takeIf { StickerCanvasAction.DELETE in canvasActions }
                            ),
                            listOfNotNull(
                                OptionItem(
                                    3,
                                    R.string.imgly_flip,
                                    ImageSource.create(R.drawable.imgly_icon_flip)
                                ).takeIf { StickerCanvasAction.FLIP in canvasActions },
                                OptionItem(
                                    6,
                                    ItemIds.titleToFront,
                                    ImageSource.create(ButtonIcons.BRING_TO_FRONT)
                                ).takeIf { StickerCanvasAction.BRINGTOFRONT in canvasActions }
                            ),
                            listOfNotNull(
                                ToggleItem(
                                    9,
                                    ButtonIcons.UNDO,
                                    false
                                ).takeIf { StickerCanvasAction.UNDO in canvasActions },
                                ToggleItem(
                                    8,
                                    ButtonIcons.REDO,
                                    false
                                ).takeIf { StickerCanvasAction.REDO in canvasActions }
                            )
                        )
                    )
                }
            }


            // The property is copied into a local val so the null check smart-casts it for the
            // loop in the else branch.
            val categories = categories
            if (categories == null) {
                // A copy of the default list is passed. With personalStickers true, the picker is
                // inserted at index 0, so three default categories become four entries.
                sticker.setStickerLists(ArrayList(myStickerCategories).apply {
                    if (personalStickers == true)
                        add(0, ImagePickItem())
                })
            } else {
                val assetConfig = settingsList.assetConfig
                val stickers = sticker.stickerLists
                // Configured categories replace the whole list, so a category must be listed to
                // appear.
                stickers.clear()

                // When enabled, the picker is added before any category, so it is always the first
                // entry.
                if (personalStickers == true) {
                    stickers.add(ImagePickItem())
                }

                categories.forEach { scc ->
                    val categoryId = scc.identifier
                        ?: throw RuntimeException("Sticker category must have an identifier")
                    // foundItem is null when no built-in category has this identifier. The
                    // provider and the name and thumbnail fallbacks below all accept that case.
                    val foundItem = availableStickerCategories.getById<ClickableItem>(categoryId, true)

                    scc.provider?.also {
                        it.applyOn(settingsList, foundItem)
                    }

                    scc.items?.also { items ->
                        val stickersList = ArrayList<StickerItem>(items.size)
                        items.forEach { cfgSticker ->
                            val categoryItemId = cfgSticker.identifier
                                ?: throw RuntimeException("Sticker item must have an identifier")

                            // A built-in sticker keeps its registered asset. Only its name and
                            // thumbnail are overridden, so the configured tintMode and stickerURI
                            // are not read for it.
                            val stickerItem = availableSticker.getById<StickerItem>(categoryItemId)?.apply {
                                cfgSticker.name?.also { name = it }
                                cfgSticker.thumbnailURI?.uri?.also {
                                    thumbnailSource = ImageSource.create(it)
                                }
                            } as? StickerItem

                            // A sticker identifier not found among the built-ins becomes a new
                            // StickerItem. Its thumbnail is thumbnailURI, or stickerURI when
                            // thumbnailURI is missing. It must have a stickerURI for the asset
                            // registered below.
                            stickersList.add(
                                stickerItem ?: StickerItem(
                                    categoryItemId,
                                    cfgSticker.name,
                                    (cfgSticker.thumbnailURI?.uri
                                        ?: cfgSticker.stickerURI?.uri)?.let { ImageSource.create(it) }
                                ).also {
                                    // A StickerAsset is registered in the asset config only for
                                    // newly created stickers, under the same identifier as the
                                    // list item.
                                    assetConfig.putAssets(
                                        true, StickerAsset(
                                            categoryItemId,
                                            cfgSticker.stickerURI?.uri?.let { base ->
                                                ImageSource.create(base)
                                            } ?: throw RuntimeException("Sticker stickerURI is missing"),
                                            when (cfgSticker.tintMode) {
                                                // A sticker with no tintMode gets the same mode as
                                                // an explicit NONE.
                                                null, TintMode.NONE -> StickerAsset.StickerOptionMode.NO_OPTIONS
                                                TintMode.SOLID -> StickerAsset.StickerOptionMode.SOLID_STICKER
                                                TintMode.COLORIZED -> StickerAsset.StickerOptionMode.COLORIZED_STICKER
                                                TintMode.ADJUSTMENTS -> StickerAsset.StickerOptionMode.ADJUSTMENT_OPTIONS
                                            }
                                        )
                                    )
                                }
                            )
                        }

                        // The category name comes from the configuration, or else from the
                        // built-in category with the same identifier.
                        stickers.add(
                            CategoryItem(
                                categoryId,
                                scc.name ?: foundItem?.name,
                                scc.thumbnailURI?.uri?.let {
                                    // Thumbnail order: the category's own thumbnailURI, then the
                                    // built-in category's thumbnail, then the first item that has
                                    // a thumbnailURI, and last the default group icon when
                                    // ImageSource.create yields null.
                                    ImageSource.create(it)
                                } ?: foundItem?.thumbnailSource ?: (scc.items?.firstOrNull {
                                    it?.thumbnailURI?.uri != null
                                }?.thumbnailURI?.uri).let {
                                    ImageSource.create(it) ?: ImageSource.create(ResourceIds.itemGroupDefaultIcon)
                                },
                                stickersList
                            )
                        )
                    } ?: run {
                        // A category with no items and no built-in match is only logged and gets
                        // no entry in the list.
                        if (foundItem == null) {
                            Log.i("ConfigLoader", "Does not found sticker category with id $categoryId")
                        } else {
                            // A category without items reuses the built-in item itself. Its
                            // thumbnail and name are overwritten in place with any configured
                            // values.
                            scc.thumbnailURI?.uri?.also {
                                foundItem.thumbnailSource = ImageSource.create(it)
                            }
                            scc.name?.also {
                                foundItem.name = it
                            }
                            stickers.add(foundItem)
                        }
                    }
                }
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }
}
