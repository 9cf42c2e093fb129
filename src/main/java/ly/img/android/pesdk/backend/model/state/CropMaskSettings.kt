/*
 * Holds the crop mask radius as a single delegated Int property tied to the RADIUS event, and
 * rebuilds itself from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class CropMaskSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Starts at 0. Int::class.javaObjectType hands the boxed java.lang.Integer class to the
     * delegate.
     */
    var radius: Int by DelegatedProperty(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("CropMaskSettings.RADIUS"),
        null, null, null, null, null
    )

    @Throws(CloneNotSupportedException::class)
    @Suppress("RedundantVisibilityModifier")
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskSettings> = object : Parcelable.Creator<CropMaskSettings> {
            override fun createFromParcel(source: Parcel): CropMaskSettings {
                return CropMaskSettings(
                    source
                )
            }

            override fun newArray(size: Int): Array<CropMaskSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
