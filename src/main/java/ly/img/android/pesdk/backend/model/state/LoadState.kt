package ly.img.android.pesdk.backend.model.state

import size.ImageSize
import license.SettingsHolder
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils

open class LoadState : ImglyState() {
    // region Lazy Settings
    /**
     * Returns the [LoadSettings] from the [stateHandler].
     * @return Returns the [LoadSettings] from the [stateHandler].
     */
    private val settings by lazy {
        getState(LoadSettings::class.java)
    }
    // endregion

    /**
     * Enum for different source types
     */
    enum class SourceType {
        UNKNOWN,
        BROKEN,
        IMAGE,
        VIDEO,
        MOTION_PHOTO
    }


    // region Lazy Source Info

    /**
     * @suppress
     */
    private var imageSource: ImageSource? = null

    /**
     * @suppress
     */
    private var currentVideoSource: VideoSource? = null

    /**
     * The type of the loaded source.
     */
    var sourceType = SourceType.UNKNOWN




    /**
     * Load the source of the [ImageSource] or [VideoSource]
     */
    open fun loadSource() {
        val uri = settings.source

        if (uri == null) {
            // Without a source uri there is nothing to probe, so the source is marked broken at
            // once and no ready event is sent.
            sourceType = SourceType.BROKEN
            return
        }

        sourceType = SourceType.UNKNOWN
        imageSource = null
        val source = ImageSource.create(uri)
        if (source.isSupportedImage) {
            imageSource = source
            sourceType = SourceType.IMAGE
        }

        // Only probes the uri as video when no image source is exposed; in VESDK config
        // imglySource is always null, so video is always probed there.
        if (imglySource == null) {
            val source = VideoSource.create(uri)
            if (source.fetchFormatInfo() != null) {
                currentVideoSource = source
                sourceType = SourceType.VIDEO
            }

            // The video source is kept even when no format info was found, so videoSource may be
            // non-null while sourceType is not VIDEO.
            currentVideoSource = source
        }

        // Clears the flag that onShow set, so a later show can trigger loading again.
        loading = false

        // Neither an image nor a video was recognized, so the source counts as broken.
        if (sourceType == SourceType.UNKNOWN) {
            sourceType = SourceType.BROKEN
        }

        notifyChanged("LoadState.IS_READY")
        // Runs after the ready event, so listeners see IS_READY before any broken or unsupported
        // event.
        validateSource()
    }

    private fun validateSource() {
        if (sourceType == SourceType.BROKEN) {
            notifyChanged("LoadState.SOURCE_IS_BROKEN")
        }
        if (isUnsupported()) {
            notifyChanged("LoadState.SOURCE_IS_UNSUPPORTED")
        }
    }

    open fun isResolved() = sourceType != SourceType.UNKNOWN
    fun isUnsupported(): Boolean {
        // A source is unsupported when it does not match the config type; a broken source is
        // therefore also unsupported.
        val wrongImageSource = configType == SettingsHolder.PESDK && sourceType != SourceType.IMAGE
        val wrongVideoSource = configType == SettingsHolder.VESDK && sourceType != SourceType.VIDEO
        return wrongImageSource || wrongVideoSource
    }

    /**
     * Returns if the in the [LoadSettings] defined source is a broken source or not.
     *
     * @return Returns if the [LoadSettings]![LoadSettings.source] is broken
     */
    open val isBroken: Boolean
        get() = sourceType == SourceType.BROKEN

    val imglySource: ImageSource?
        get() = if (configType == SettingsHolder.PESDK) {
            imageSource
        } else {
            null
        }

    val videoSource: VideoSource?
        get() = if (configType == SettingsHolder.VESDK) {
            currentVideoSource
        } else {
            null
        }

    /**
     * Returns the size of the source.
     *
     * @return Returns the size of the source
     */
    val sourceSize: ImageSize
        get() = imglySource?.size
            ?: videoSource?.fetchFormatInfo()?.rotatedSize
            ?: ImageSize.ZERO

    protected open fun onShow(editorShowState: EditorShowState) {
        // Load Source Info if the state is ready and not already loading
        if (editorShowState.isReady() && !loading) {
            loading = true
            // System.identityHashCode(null) is always 0, so every task gets the same name.
            object : ThreadUtils.BackgroundTask("ImageSourcePathLoad${System.identityHashCode(null)}") {
                override fun run() {
                    loadSource()
                    // Sent after loadSource, so it follows the ready and any broken or unsupported
                    // events.
                    notifyChanged("LoadState.SOURCE_INFO")
                }
            }.start()
        }
    }



    private var loading = false

    protected fun setImageSource(imageSource: ImageSource?) {
        this.imageSource = imageSource
    }

    /**
     * @suppress
     */
    fun setVideoSource(videoSource: VideoSource?) {
        currentVideoSource = videoSource
    }

    fun notifySourcePreloaded() {
        notifyChanged("LoadState.SOURCE_PRELOADED")
    }

    // endregion
}
