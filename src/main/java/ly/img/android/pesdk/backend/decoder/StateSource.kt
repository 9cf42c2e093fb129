/*
 * Pairs a Uri with the DrawableState it belongs to and makes the pair Parcelable; the resource-id
 * constructor builds the Uri through Decoder.resourceToUri. writeToParcel writes the uri first and
 * the state second, and the Parcel constructor reads them back in that same order.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import state.DrawableState

/**
 * Holds a [Uri] together with the [DrawableState] it belongs to.
 */
open class StateSource : Parcelable {

  @JvmField
  val uri: Uri

  @JvmField
  val drawableState: DrawableState

  /**
   * Creates a StateSource with a [DrawableState] and a [Uri]
   *
   * @param drawableState the state to read the data from
   */
  constructor(drawableState: DrawableState, uri: Uri) {
    this.uri = uri
    this.drawableState = drawableState
  }

  constructor(drawableState: DrawableState, resources: Resources?, resourceId: Int) {
    val uri: Uri = Decoder.resourceToUri(resources, resourceId)
    this.uri = uri
    this.drawableState = drawableState
  }

  protected constructor(parcel: Parcel) {
    // Reads must keep the order of writeToParcel; the !! makes a parcel that lacks either value
    // throw here rather than leave a null field.
    uri = parcel.readParcelable(Uri::class.java.classLoader)!!
    drawableState = parcel.readParcelable(DrawableState::class.java.classLoader)!!
  }

  override fun describeContents(): Int {
    // Zero flags report no file descriptors among the parcelled contents.
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(uri, flags)
    dest.writeParcelable(drawableState, flags)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<StateSource> = object : Parcelable.Creator<StateSource> {
      override fun createFromParcel(source: Parcel): StateSource {
        return StateSource(source)
      }

      override fun newArray(size: Int): Array<StateSource?> {
        return arrayOfNulls(size)
      }
    }
  }

}
