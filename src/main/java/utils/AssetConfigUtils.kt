package utils

import asset.MediaItem
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.state.AssetConfig

/** The asset of the given type and id; throws when it is not registered. */
fun <T : MediaItem> AssetConfig.getAsset(type: KClass<T>, id: String): T = getRequiredAsset(type.java, id)
