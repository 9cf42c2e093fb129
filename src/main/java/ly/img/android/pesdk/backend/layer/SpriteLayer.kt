/*
 * Decides whether a sprite layer is drawn and selectable from its enabled flag, video seek
 * accuracy, and whether the current frame time is inside the sprite's start and end times.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A [SpriteLayer] is a [GlLayer] used to display an additional sprite.
 */
abstract class SpriteLayer(stateHandler: StateHandler, private val settings: SpriteLayerSettings) : GlLayer(stateHandler) {
    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
    /**
     * True when the frame's presentation time lies in the inclusive range; e.g. start 1000 ns, end
     * 2000 ns and frame 2000 ns gives true.
     */
    private val isInTimeRange: Boolean
        get() {
            val startTime = settings.startTimeInNano
            val endTime = settings.getEndTimeOrMax()
            val currentTime = videoState.framePresentationTimeInNano
            return currentTime in startTime..endTime
        }

    override fun isSelectable(): Boolean {
        return isEnabled || isInTimeRange
    }

    /**
     * && binds tighter than ||, so this reads as (enabled and seek accurate) or in time range.
     */
    override fun shouldDrawLayer(): Boolean {
        return isEnabled && videoState.isSeekAccurate || isInTimeRange
    }
}
