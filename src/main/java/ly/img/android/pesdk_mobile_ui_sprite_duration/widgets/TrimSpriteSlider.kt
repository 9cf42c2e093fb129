/*
 * Slider that edits the time range of the selected sprite layer instead of the video trim. Its
 * getter and setter lambdas read and write that layer whenever the selection is a
 * SpriteLayerSettings, and every write is clamped into the TrimSettings start-to-end range. With
 * no sprite layer selected, the setters do nothing and the getters fall back to the trim bounds.
 * The current time is read from and sought on VideoState.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.MathUtils
import ov.ThemeKeys

open class TrimSpriteSlider : TrimSlider {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

  private val layerSettings: LayerListSettings by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }
  /**
   * This is read again on each access, so a change of the selected layer retargets the slider with
   * no rebinding.
   */
  private val spriteTrimSettings: SpriteLayerSettings? get() = layerSettings.selectedLayer as? SpriteLayerSettings
  private val trimSettings: TrimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
  private val videoState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }

  /**
   * Labels are relative to the trim start. For example, with the trim starting at 2 s, a time of 5
   * s is shown as 3 s.
   */
  override fun formatTime(timeInNanoseconds: Long): String {
    return super.formatTime(timeInNanoseconds - trimSettings.startTimeInNano)
  }

  init {
    checkLimits = false

    themeReader.setThemes(
      ThemeKeys.DRAW_INSIDE_SELECTED_AREA to false,
      ThemeKeys.SHOW_TIME_IN_MIN_LABEL to true,
      ThemeKeys.SHOW_TIME_IN_MAX_LABEL to true,
      ThemeKeys.ADVANCED_INFORMATION_MODE to false)

    // The visible range is taken from the trim range once, at construction.
    minVisibleTimeInNano = trimSettings.startTimeInNano
    maxVisibleTimeInNano = trimSettings.endTimeInNano

    // With no sprite selected this falls back to 0, so the result is the trim start.
    getStartTimeInNanoseconds = {
      val spriteLayerSettings = spriteTrimSettings
      MathUtils.max(spriteLayerSettings?.startTimeInNano ?: 0L, trimSettings.startTimeInNano)
    }

    // The value is shifted back by one frame plus 1 ns, then clamped between the trim start and
    // min(trim end, sprite end minus 1 s, floored at 0). For example, with a trim of 0–10 s and a
    // sprite end of 4 s, the start cannot go above 3 s.
    setStartTimeInNanoseconds = { timeInNano ->
      val spriteLayerSettings = spriteTrimSettings
      spriteLayerSettings?.startTimeInNano = timeInNano
        .minus(singleFrameDuration)
        .plus(1)
        .clamp(trimSettings.startTimeInNano,
          MathUtils.min(trimSettings.endTimeInNano,
            MathUtils.max(endTimeInNanoseconds - 1000000000L, 0L)))
    }


    getCurrentTimeInNanoseconds = {
      videoState.time
    }

    // The time is clamped to the trim range, and that clamped value is the result. The seek target
    // is converted to global time when selectedVideo is set and moved forward by one frame minus 1
    // ns.
    setCurrentTimeInNanoseconds = {
      it.clamp(
        trimSettings.startTimeInNano,
        trimSettings.endTimeInNano
      ).also { clampedTime ->
        videoState.seekTimeInNano = (selectedVideo?.toGlobalTime(clampedTime) ?: clampedTime).plus(singleFrameDuration).minus(1)
      }
    }

    // A negative end, or no sprite at all, means the sprite runs to the trim end. Otherwise its
    // end is capped at the trim end.
    getEndTimeInNanoseconds = {
      val spriteLayerSettings = spriteTrimSettings

      val endTimeInNanoseconds = spriteLayerSettings?.getEndTimeOrMax() ?: -1L
      when {
        endTimeInNanoseconds < 0 -> trimSettings.endTimeInNano
        else -> MathUtils.min(endTimeInNanoseconds, trimSettings.endTimeInNano)
      }
    }

    // Moves the range while keeping its duration, with the start clamped so that start + duration
    // ≤ trim end. For example, with a trim of 0–10 s, a 4 s duration and a requested start of 8 s,
    // the range becomes 6–10 s.
    setStartAndDuration = { timeInNano, durationInNano ->
      val spriteLayerSettings = spriteTrimSettings
      spriteLayerSettings?.let {
        val newStartTimeInNano = timeInNano.clamp(
          trimSettings.startTimeInNano,
          trimSettings.endTimeInNano.minus(durationInNano))
        it.startTimeInNano = newStartTimeInNano
        it.setEndTimeInNano(newStartTimeInNano.plus(durationInNano))
      }
    }

    // The end is kept at or after both the trim start and the sprite's current start, and at or
    // before the trim end.
    setEndTimeInNanoseconds = { timeInNano ->
      val spriteLayerSettings = spriteTrimSettings
      spriteLayerSettings?.setEndTimeInNano(timeInNano.clamp(
        MathUtils.max(
          trimSettings.startTimeInNano,
          startTimeInNanoseconds
        ), trimSettings.endTimeInNano
      ))
    }

    // Only after the END thumb is released does this seek, to 1 ns before the sprite's end.
    // Releasing other thumbs leaves the video position unchanged.
    onSeekDone = { draggingThumb ->
      val spriteLayerSettings = spriteTrimSettings
      if (draggingThumb == DraggingThumb.END && spriteLayerSettings != null) {
        val newTime = spriteLayerSettings.getEndTimeOrMax() - 1
        videoState.seekTimeInNano = newTime
      }
    }

  }
}
