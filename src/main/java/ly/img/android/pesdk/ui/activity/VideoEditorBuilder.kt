package ly.img.android.pesdk.ui.activity

import android.app.Activity
import settings.VideoSettings

/**
 * The Editor-Builder class setup the given [Intent] for the editor of your choose.
 * Due to the [Parcelable] implementation you can temporary save the builder,
 * before the request to start the editor was send. e.g. on orientation change.
 *
 * @see PhotoEditorBuilder
 * @see VideoEditorBuilder
 */
open class VideoEditorBuilder : AbstractEditorBuilder {
    companion object {
        /**
         * The video editor activity
         */
        @JvmField
        val DefaultActivity: Class<out Activity> = VideoEditorActivity::class.java
    }

    /**
     * @param activity The context that calls this constraint
     * @param activityClazz  The class of the activity that should be started
     */
    constructor(activity: Activity, activityClazz: Class<out Activity>) : super(activity, activityClazz) {}

    /**
     * Configures the editor via an [VideoSettings].
     *
     * @param settingsList the settings list to apply to the editor
     * @return the builder instance itself for chaining
     */
    open fun withVideoSettings(settingsList: VideoSettings): VideoEditorBuilder {
        // Calls setSettingsList directly because this class does not extend EditorBuilder.
        super.setSettingsList(settingsList)
        return this
    }

    /**
     *
     * opens an [VideoEditorActivity] using an [VideoEditorBuilder].
     *
     * @param context    activity context
     * @param requestCode This is the request code to get the result of  [VideoEditorBuilder]
     */
    open fun openEditor(context: Activity, requestCode: Int) {
        // The empty permission list means the editor is started immediately.
        startForResultWithPermissions(ActivityDelegator(context), requestCode, arrayOf())
    }
}
