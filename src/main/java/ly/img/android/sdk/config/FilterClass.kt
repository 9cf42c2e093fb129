/*
 * Builds the filter panel's item list from the config. Without categories it installs the built-in
 * categorized or flat preset list. Otherwise it starts the list with a no-filter item and walks
 * each category in order. A category without items reuses the matching preset group, which can be
 * renamed, given a new thumbnail or flattened. A category with items resolves each one from the
 * presets, or builds a LUT or duotone filter and registers it as an asset. Those items are then
 * wrapped in a folder unless flattening is on.
 */
package ly.img.android.sdk.config

import android.util.Log
import app.resources.ResourceIds
import filter.ColorLut
import filter.DuotoneFilter
import filter.Filter
import lut.presets.FilterPresets
import lut.presets.FilterResIds
import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.panels.item.ClickableItem
import ly.img.android.pesdk.ui.panels.item.p_2
import ly.img.android.pesdk.ui.panels.item.FolderItem

class FilterClass {
    fun applyOn(settingsList: SettingsList) {
        @Suppress("LocalVariableName")
        val DEFAULT_COLLECTION = DataSourceIdItemList<ClickableItem>().apply {
            try {
                addAll(FilterPresets.getCategorizedFilters())
            } catch (e: NoClassDefFoundError) {
            }
        }
        @Suppress("LocalVariableName")
        val FLAT_COLLECTION = DataSourceIdItemList<ClickableItem>().apply {
            try {
                addAll(FilterPresets.getFlatFilters())
            } catch (e: NoClassDefFoundError) {
            }
        }
        try {
            settingsList.getSettingsModel(UiConfigFilter::class.java).apply {
                val localCategories = categories
                if(localCategories == null) {
                    // flattenCategories is nullable: only true selects the flat list, while null
                    // and false pick the categorized one.
                    setFilterList(if(flattenCategories == true) FLAT_COLLECTION else DEFAULT_COLLECTION)
                    return@apply
                }

                val assetConfig = settingsList.assetConfig
                val list = filterList
                // The existing filterList is cleared in place, and the no-filter entry is always
                // first.
                list.clear()
                list.add(p_2("imgly_filter_none", FilterResIds.filterNone))

                for(categoryClass in localCategories) {
                    // A category without an identifier throws RuntimeException. Only
                    // NoClassDefFoundError is caught, so the exception reaches the caller and
                    // leaves the list partly rebuilt.
                    val nonNullId =
                        categoryClass.identifier
                            ?: throw  RuntimeException("Filter category must have an id")

                    val group =
                        DEFAULT_COLLECTION.getById<ClickableItem>(nonNullId, true)
                    val itemsClass = categoryClass.items

                    if(itemsClass == null) {
                        if(group != null) {
                            // Flattening splices a preset folder's sub items straight into the
                            // list, but a group that is not a folder is added as one item even
                            // with flattening on.
                            if(flattenCategories == true && group is FolderItem) {
                                @Suppress("UNCHECKED_CAST")
                                list.addAll(group.getSubItems() as List<ClickableItem>)
                            } else {
                                categoryClass.thumbnailURI?.uri?.let {
                                    group.thumbnailSource = ImageSource.create(it)
                                }
                                categoryClass.name?.let {
                                    group.name = it
                                }
                                list.add(group)
                            }
                        } else {
                            Log.i("ConfigLoader", "Does not found filter category with id $nonNullId")
                        }
                    } else {
                        val items = itemsClass.map {
                            val nonNullItemId = it.identifier
                                ?: throw  RuntimeException("The identifier of a filter is NOT optional")

                            // An item matching a preset id reuses that preset item, renamed only
                            // if a name is given, and an unknown id becomes a new filter.
                            val item = FLAT_COLLECTION.getById<ClickableItem>(it.identifier)
                            if(item != null) {
                                it.name?.let { name ->
                                    item.name = name
                                }
                                item
                            } else {
                                // A LUT URI wins over lightColor for a duotone. In the duotone
                                // case darkColor must be present, or the !! throws
                                // NullPointerException.
                                val filter  = it.lutURI?.uri?.let { uri ->
                                    val tileCountVertical = it.verticalTileCount
                                    val tileCountHorizontal = it.horizontalTileCount

                                    ColorLut(nonNullItemId, ImageSource.create(uri)!!, tileCountVertical, tileCountHorizontal)
                                } ?: it.lightColor?.let { lightColor ->
                                    DuotoneFilter(nonNullItemId, lightColor.value, it.darkColor!!.value)
                                } ?: run {
                                    Log.e("ConfigLoader", "Did not found filter item with id $nonNullItemId")
                                    // With neither LUT nor colors the item falls back to no
                                    // filter, and an error is logged.
                                    Filter.NONE
                                }

                                // The new filter is registered in the asset config, and the list
                                // gets a p_2 item built from the same id and the configured name.
                                assetConfig.putAssets(true, filter)
                                p_2(nonNullItemId, it.name)
                            }
                        }
                        if(flattenCategories == true) {
                            list.addAll(items)
                        } else {
                            // The name falls back from the config to the preset group and then to
                            // an empty string. The thumbnail falls back from the config URI to the
                            // group thumbnail and then to the default group icon.
                            val nonNullName = categoryClass.name
                                ?: group?.name
                                ?: ""

                            val nonNullThumbnail = categoryClass.thumbnailURI
                                ?.uri?.let { ImageSource.create(it) }
                                ?: group?.thumbnailSource
                                ?: ImageSource.create(ResourceIds.itemGroupDefaultIcon)

                            list.add(FolderItem(nonNullId, nonNullName, nonNullThumbnail, items))
                        }
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
        }
    }

    var categories: Array<FilterCategoryClass>? = null

    var flattenCategories: Boolean? = null
}
