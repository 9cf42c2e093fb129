package ly.img.android.pesdk.ui.activity

import android.app.Activity
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * The Editor-Builder class setup the given [Intent] for the editor of your choose.
 * Due to the [Parcelable] implementation you can temporary save the builder,
 * before the request to start the editor was send. e.g. on orientation change.
 *
 * @see PhotoEditorBuilder
 * @see VideoEditorBuilder
 */
open class EditorBuilder : AbstractEditorBuilder {

    companion object {
        /**
         * Default target activity of this builder
         */
        private val DefaultActivity: Class<out Activity> = EditorActivity::class.java
    }

    /**
     * @param activity The activity that calls this constraint
     * @param activityClass  The class of the activity that should be started
     */
    constructor(activity: Activity, activityClass: Class<out Activity> = DefaultActivity) : super(activity, activityClass) {}

    open fun withSettingsList(settingsList: SettingsList): EditorBuilder {
        // Stores the settings in the intent; returns this builder typed as EditorBuilder for
        // chaining.
        super.setSettingsList(settingsList)
        return this
    }

    open fun startActivityForResult(activity: Activity, requestCode: Int) {
        startForResultWithPermissions(ActivityDelegator(activity), requestCode, arrayOf())
    }
}
