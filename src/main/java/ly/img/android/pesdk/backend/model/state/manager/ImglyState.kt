/*
 * Open state model over enum events, built without a parcel.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel

open class ImglyState : StateModel<Enum<*>>(null as Parcel?)
