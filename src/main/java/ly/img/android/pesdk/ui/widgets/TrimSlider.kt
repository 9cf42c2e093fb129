package ly.img.android.pesdk.ui.widgets

import app.state.events.StateHandlerHolder
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateModel

internal class TrimSlider {
    /**
     * Each lookup resolves its state from the holder's state handler on every call rather than
     * caching it.
     */
    class VideoCompositionLookup(private val stateHolder: StateHandlerHolder) : (() -> StateModel<*>) {
        override fun invoke(): StateModel<*> {
            return stateHolder.stateHandler!!.getStateByKey<VideoCompositionSettings>()
        }
    }

    class TrimSettingsLookup(private val stateHolder: StateHandlerHolder) : (() -> StateModel<*>) {
        override fun invoke(): StateModel<*> {
            return stateHolder.stateHandler!!.getStateByKey<TrimSettings>()
        }
    }

    class VideoStateLookup(private val stateHolder: StateHandlerHolder) : (() -> StateModel<*>) {
        override fun invoke(): StateModel<*> {
            return stateHolder.stateHandler!!.getStateByKey<VideoState>()
        }
    }

    class LoadStateLookup(private val stateHolder: StateHandlerHolder) : (() -> StateModel<*>) {
        override fun invoke(): StateModel<*> {
            return stateHolder.stateHandler!!.getStateByKey<LoadState>()
        }
    }

    /** The thumb that a drag moves: the start or the end of the range. */
    enum class DraggingThumb {
        START, END
    }

    /**
     * Drag callback that ignores the thumb, for when no listener is needed.
     */
    internal object NoOpListener : (DraggingThumb) -> Unit {
        override fun invoke(thumb: DraggingThumb) {
            // Do Nothing
        }

    }
}
