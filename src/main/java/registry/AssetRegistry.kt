/*
 * Assets are kept in a LinkedHashMap keyed by itemId, so iteration follows first insertion and
 * each id appears once. Null assets are ignored everywhere. Parceling writes the class, then the
 * values in order. CREATOR reads them back in that order and re-adds each value, rebuilding the
 * same ids and order.
 */
package registry

import android.os.Parcel
import android.os.Parcelable
import asset.MediaItem

/**
 * The assets of one class, kept in the order they were added and found by their id. It goes into
 * a Parcel with the settings that hold it (AssetConfig).
 */
open class AssetRegistry<T : MediaItem?>(val assetClass: Class<out T>) : Iterable<T>, Parcelable {

  private val assets = LinkedHashMap<String, T>()

  /** Adds the asset unless one with the same id is registered already. */
  fun addAsset(asset: T) {
    // putIfAbsent keeps the first asset for an id, so a later one with the same id is dropped.
    asset?.let { assets.putIfAbsent(it.itemId, asset) }
  }

  fun add(asset: T) = addAsset(asset)

  /** Adds the asset, replacing one with the same id. */
  fun overrideAsset(asset: T) {
    // Replacing an existing key in a LinkedHashMap keeps that key's place in the order.
    asset?.let { assets[it.itemId] = asset }
  }

  fun findById(id: String?): T? = id?.let { assets[it] }

  override fun iterator(): Iterator<T> = assets.values.iterator()

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeSerializable(assetClass)
    // The class must come first, because createFromParcel reads it before the list.
    dest.writeList(assets.values.toList())
  }

  companion object {
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val CREATOR = object : Parcelable.Creator<AssetRegistry<MediaItem?>> {
      override fun createFromParcel(source: Parcel): AssetRegistry<MediaItem?> {
        val registry = AssetRegistry(source.readSerializable() as Class<out MediaItem?>)
        val items = ArrayList<MediaItem?>()
        // The asset class's loader lets the Parcel rebuild items of that class.
        source.readList(items, registry.assetClass.classLoader)
        // Re-adding through addAsset keys every item by its itemId again.
        items.forEach { registry.addAsset(it) }
        return registry
      }

      override fun newArray(size: Int) = arrayOfNulls<AssetRegistry<MediaItem?>>(size)
    }
  }
}
