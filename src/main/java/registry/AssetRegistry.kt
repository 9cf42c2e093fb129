package registry

import asset.MediaItem

/**
 * The assets of one class, kept in the order they were added and found by their id.
 */
open class AssetRegistry<T : MediaItem?>(val assetClass: Class<out T>) : Iterable<T> {

  private val assets = LinkedHashMap<String, T>()

  /** Adds the asset unless one with the same id is registered already. */
  fun addAsset(asset: T) {
    asset?.let { assets.putIfAbsent(it.itemId, asset) }
  }

  fun add(asset: T) = addAsset(asset)

  /** Adds the asset, replacing one with the same id. */
  fun overrideAsset(asset: T) {
    asset?.let { assets[it.itemId] = asset }
  }

  fun findById(id: String?): T? = id?.let { assets[it] }

  override fun iterator(): Iterator<T> = assets.values.iterator()
}
