/*
 * Holds the trim window and its limits as delegated settings. Start, end and the enabled flag are
 * kept in the history by value, while the limits and modes are not. Readers resolve an unset end
 * through VideoState's duration, and the trim duration is that resolved end minus the start.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import license.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The trim of the video (times in nanoseconds): start and end (an end of -1 is the end of the
 * video), the allowed minimum and maximum duration, and when the editor opens the trim tool itself.
 */
open class TrimSettings : ImglySettings {
    enum class ForceTrimMode { ALWAYS, SILENT, IF_NEEDED }

    var startTime: Long by DelegatedProperty(0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TrimSettings.START_TIME"))
    var endTime: Long by DelegatedProperty(-1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TrimSettings.END_TIME"))
    /**
     * Both limits default to no restriction: a minimum of 0 and a maximum of Long.MAX_VALUE.
     */
    var minimumDuration: Long by DelegatedProperty(0L, Long::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("TrimSettings.MIN_TIME"))
    var maximumDuration: Long by DelegatedProperty(Long.MAX_VALUE, Long::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("TrimSettings.MAX_TIME"))
    /**
     * Defaults to SILENT. Because of RevertStrategy.NONE, undo never changes it.
     */
    var forceTrimMode: ForceTrimMode by DelegatedProperty(ForceTrimMode.SILENT, ForceTrimMode::class.java, RevertStrategy.NONE, false)
    var isTrimEnabled: Boolean by DelegatedProperty(true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
    var isTrimmable: Boolean by DelegatedProperty(true, Boolean::class.javaObjectType, RevertStrategy.NONE, false)
    var isAccurateTrim: Boolean by DelegatedProperty(false, Boolean::class.javaObjectType, RevertStrategy.NONE, false)

    /**
     * Both this and startInNanoseconds return startTime unchanged, since it is already in
     * nanoseconds.
     */
    val startTimeInNano: Long
        get() = startTime

    val startInNanoseconds: Long
        get() = startTime

    /** The end, or where the end is unset, the end of the video. */
    val endTimeInNano: Long
        get() = if (endTime >= 0) endTime else getState(VideoState::class.java).durationInNano

    fun getTrimStart() = startTime

    /**
     * Uses the resolved end. For example, start 2_000_000_000 and end -1 on a 10_000_000_000 ns
     * video give 8_000_000_000.
     */
    fun getTrimDuration() = endTimeInNano - startTime

    /**
     * The trim tool is offered only when isConfigEnabled reports the TRIM feature.
     */
    override fun isAllowed() = isConfigEnabled(Feature.TRIM)

    constructor() : super()
    /**
     * The Parcel constructor is protected, so outside code restores instances through CREATOR.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrimSettings> {
            override fun createFromParcel(source: Parcel) = TrimSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TrimSettings>(size)
        }
    }
}
