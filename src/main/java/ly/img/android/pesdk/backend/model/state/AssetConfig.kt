/*
 * Keeps one asset registry per asset class in a single map held as a setting value, and this map
 * is what lookups and additions go through. Writes go through putAssets, which finds or creates
 * the registry for each item's class and then either adds or overrides the item; addAssets is the
 * non-overriding shortcut. Reads go through findAsset, which never creates a registry, or through
 * getAssetList, which does, and getRequiredAsset throws when nothing matches. hasChanges reports
 * false, so the asset table never counts as an edit.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import asset.CropRatioAsset
import asset.FrameAsset
import asset.MediaItem
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import registry.AssetRegistry

/**
 * This class provides functions to add and find assets.
 */
open class AssetConfig @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * Each asset class maps to its own registry, and crop ratios and the empty frame come pre-filled
   * so the crop and frame tools have choices before any assets are added.
   */
  private val assetMaps: HashMap<Class<out MediaItem>, AssetRegistry<in MediaItem>> by ImglySettings.SettingValue(
      HashMap<Class<out MediaItem>, AssetRegistry<in MediaItem>>().apply {
        // The crop list starts with the free ratio and seven fixed ratios given as width and
        // height, each landscape ratio paired with its portrait twin, such as 16 by 9 and 9 by 16.
        put(CropRatioAsset::class.java, AssetRegistry(CropRatioAsset::class.java).apply {
          addAsset(CropRatioAsset.FREE_CROP)
          addAsset(CropRatioAsset("imgly_crop_1_1", 1, 1, false))
          addAsset(CropRatioAsset("imgly_crop_16_9", 16, 9, false))
          addAsset(CropRatioAsset("imgly_crop_9_16", 9, 16, false))
          addAsset(CropRatioAsset("imgly_crop_4_3", 4, 3, false))
          addAsset(CropRatioAsset("imgly_crop_3_4", 3, 4, false))
          addAsset(CropRatioAsset("imgly_crop_3_2", 3, 2, false))
          addAsset(CropRatioAsset("imgly_crop_2_3", 2, 3, false))
        } as AssetRegistry<in MediaItem>)
        // The empty frame, which the frame list always offers to remove a frame.
        put(FrameAsset::class.java, AssetRegistry(FrameAsset::class.java).apply {
          addAsset(FrameAsset.NONE)
        } as AssetRegistry<in MediaItem>)
      },
      HashMap::class.java,
      RevertStrategy.NONE,
      true,
      arrayOf<String>(),
      null, null, null, null, null
  )

  /**
   * Creates an empty registry for a class the first time it is asked for and stores it in the map,
   * so later additions for that class land in the same registry.
   */
  private fun getOrCreateAssetList(type: Class<out MediaItem>): AssetRegistry<in MediaItem> =
      assetMaps.getOrPut(type) { AssetRegistry(type) as AssetRegistry<in MediaItem> }

  override fun hasChanges(): Boolean {
    return false
  }

  fun putAssets(overrideExisting: Boolean, vararg configs: MediaItem) {
    var assetRegistry: AssetRegistry<in MediaItem>? = null
    configs.forEach { item ->
      val mediaItemClass = item.itemClass
      // The last registry used is reused while items share its class, so a run of same-class items
      // needs one lookup; three FrameAssets followed by one CropRatioAsset cause two lookups.
      if (assetRegistry == null || mediaItemClass != assetRegistry?.assetClass) {
        assetRegistry = getOrCreateAssetList(mediaItemClass)
      }
      // overrideExisting picks overrideAsset over addAsset for every item in the call; addAssets
      // always passes false.
      if (overrideExisting) {
        assetRegistry?.overrideAsset(item)
      } else {
        assetRegistry?.addAsset(item)
      }
    }
  }

  /**
   * Adds assets without overriding existing ones.
   *
   * @param configs the list of assets you want to add
   */
  fun addAssets(vararg configs: MediaItem) {
    putAssets(false, *configs)
  }

  fun <T : MediaItem> findAsset(type: Class<T>, id: String?): T? {
    // Looks up by exact class key without creating a registry, so an unseen type or an unknown id
    // yields null; the cast to the requested type is unchecked.
    return assetMaps[type]?.let { it as AssetRegistry<T> }?.findById(id)
  }

  /**
   * Unlike findAsset, this stores an empty registry for a type that has none yet.
   */
  fun <T : MediaItem> getAssetList(type: Class<T>): AssetRegistry<T> {
    return getOrCreateAssetList(type) as AssetRegistry<T>
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Turns a missing asset into a RuntimeException that names both the id and the type.
   */
  fun <T : MediaItem> getRequiredAsset(type: Class<T>, id: String): T {
    return findAsset(type, id) ?: throw RuntimeException("No asset found with ID \"$id\" and type \"$type\"")
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AssetConfig> = object : Parcelable.Creator<AssetConfig> {
      override fun createFromParcel(source: Parcel): AssetConfig {
        return AssetConfig(source)
      }

      override fun newArray(size: Int): Array<AssetConfig?> {
        return arrayOfNulls(size)
      }
    }
  }
}
