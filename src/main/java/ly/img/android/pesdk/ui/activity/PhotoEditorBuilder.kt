package ly.img.android.pesdk.ui.activity

import android.app.Activity
import settings.PhotoSettings

/**
 * The Editor-Builder class setup the given [Intent] for the editor of your choose.
 * Due to the [Parcelable] implementation you can temporary save the builder,
 * before the request to start the editor was send. e.g. on orientation change.
 *
 * @see PhotoEditorBuilder
 * @see VideoEditorBuilder
 */
open class PhotoEditorBuilder : EditorBuilder {
    /**
     * Defaults to the photo editor activity when no target class is given.
     */
    constructor(activity: Activity, activityClazz: Class<out Activity> = DefaultActivity) : super(activity, activityClazz) {}

    /**
     * Configures the editor via an [PhotoSettings].
     *
     * @param settingsList the settings list to apply to the editor
     * @return the builder instance itself for chaining
     */
    open fun withPhotoSettings(settingsList: PhotoSettings): PhotoEditorBuilder {
        // Goes through withSettingsList so a subclass override of it also applies to photo
        // settings.
        super.withSettingsList(settingsList)
        return this
    }

    /**
     * opens an [PhotoEditorActivity] using an [PhotoEditorBuilder].
     *
     * @param context    activity context
     * @param requestCode This is the request code to get the result of  [PhotoEditorBuilder]
     */
    open fun openEditor(context: Activity, requestCode: Int) {
        // No extra permissions are needed, so the editor starts directly with the given request
        // code.
        startForResultWithPermissions(ActivityDelegator(context), requestCode, arrayOf())
    }

    companion object {
        /**
         * If a Sub-Class does not set an target Activity, this one will be started
         */
        @JvmField
        val DefaultActivity: Class<out Activity> = PhotoEditorActivity::class.java
    }
}
