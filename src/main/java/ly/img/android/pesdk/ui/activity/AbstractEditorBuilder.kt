package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import extras.IntentExtras.ExtraKeys
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import app.ui.support.PermissionHelper

/**
 * The Editor-Builder class setup the given [Intent] for the editor of your choose.
 * Due to the [Parcelable] implementation you can temporary save the builder,
 * before the request to start the editor was send. e.g. on orientation change.
 */
abstract class AbstractEditorBuilder : Parcelable {

    protected enum class ExtraKey {
        SETTINGS_LIST
    }

    /**
     * This is the holding intent for this builder, with all important extras.
     */
    private val intent: Intent

    /**
     * @param activity        The activity that calls this constraint
     * @param activityClass   The class of the activity that should be started
     */
    protected constructor(activity: Activity, activityClass: Class<out Activity>) {
        intent = Intent(activity, activityClass)
    }

    protected constructor(intent: Intent) {
        this.intent = intent
    }

    protected constructor(parcel: Parcel) {
        // The intent is the only state written by writeToParcel, so it is read back first and must
        // be present; a parcel without it throws here.
        intent = parcel.readParcelable<Parcelable>(Intent::class.java.classLoader)!! as Intent
    }

    /**
     * Returns the broadcast name of this builders intent
     */
    open fun getBroadcastName(): String? {
        return intent.getStringExtra("BROADCAST_NAME")
    }

    /**
     * Returns the broadcast permission of this builders intent
     */
    open fun getBroadcastPermission(): String? {
        return intent.getStringExtra("BROADCAST_PERMISSION")
    }

    protected fun getIntent(): Intent {
        return intent
    }

    override fun describeContents(): Int {
        return 0
    }

    protected open fun getSettingsList(): SettingsList {
        // A missing extra and a bundle without a "BUNDLE" entry both yield null and end in the
        // exception below.
        val settingsListFromBundle = getSettingsListFromBundle(intent.getBundleExtra(ExtraKey.SETTINGS_LIST.name))
        if (settingsListFromBundle == null) {
            throw RuntimeException("Editor Started without Intent, please use CameraPreviewBuilder or PhotoEditorBuilder")
        }
        return settingsListFromBundle
    }

    protected open fun setSettingsList(settingsList: SettingsList): AbstractEditorBuilder {
        // Any earlier settings bundle is dropped first, so the intent holds exactly one settings
        // list under this key.
        intent.removeExtra(ExtraKey.SETTINGS_LIST.name)
        intent.putExtra(ExtraKey.SETTINGS_LIST.name, toBundle(settingsList))
        return this
    }

    /**
     * This holds the context or activity and can call the needed or possible methods on it.
     * Is this maybe a fragment it will use may internal context
     */
    class ActivityDelegator {

        /**
         * Contains a reference to the activity as long as ist opens.
         */
        private val activity: Activity?

        /**
         * Contains a reference to the fragment as long as ist opens.
         */
        private val fragment: Fragment?

        /**
         * Contains a reference to the fragment as long as ist opens.
         */
        private val supportFragment: androidx.fragment.app.Fragment?
        private val callback: PermissionHelper.PermissionCallback?

        constructor(activity: Activity) {
            this.activity = activity
            fragment = null
            supportFragment = null
            // Permission results are forwarded to the activity only when it implements the
            // callback; otherwise the notify methods do nothing and return null.
            callback = activity as? PermissionHelper.PermissionCallback
        }

        /**
         * Returns the current activity of the activity or the fragment
         */
        val context: Context
            get() = (activity ?: fragment?.activity ?: supportFragment?.activity)!!

        fun notifyPermissionDenied(): Unit? = callback?.onDenied()

        fun notifyPermissionGranted(): Unit? = callback?.onGranted()

        /**
         * Dispatches to whichever host was given; with the activity constructor the activity is
         * always non-null, so the fragment branches are not reached.
         */
        fun requestPermissions(permissions: Array<String>, requestCode: Int) {
            if (activity != null) {
                activity!!.requestPermissions(permissions, requestCode)
            } else if (fragment != null) {
                fragment!!.requestPermissions(permissions, requestCode)
            } else {
                supportFragment!!.requestPermissions(permissions, requestCode)
            }
        }

        /**
         * Starts the Intent and expect an result
         *
         * @param intent      the intent to start
         * @param requestCode the Result code of this request
         */
        fun startActivityForResult(intent: Intent?, requestCode: Int) {
            if (activity != null) {
                activity!!.startActivityForResult(intent, requestCode)
            } else if (fragment != null) {
                fragment!!.startActivityForResult(intent, requestCode)
            } else {
                supportFragment!!.startActivityForResult(intent, requestCode)
            }
        }
    }

    private class BuilderImpl : AbstractEditorBuilder {

        /**
         * This is the default implementation of [AbstractEditorBuilder] instances of this Class can be
         * returned by [builderFor]
         *
         * @param intent a valid intend to start
         */
        constructor(intent: Intent) : super(intent) {}

        constructor(parcel: Parcel) : super(parcel) {}
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intent, flags)
    }

    /**
     * Starts the editor for a result once the given permissions are granted.
     *
     * @param delegator internal activity or fragment context
     * @param requestCode    internal editor callback key
     * @param permissions the permissions the editor needs
     */
    protected fun startForResultWithPermissions(delegator: ActivityDelegator, requestCode: Int, permissions: Array<String>) {
        // Only permissions the app itself requests are checked, so an empty result counts as
        // granted and the editor starts at once.
        val permissionsToCheck = filterPermissions(delegator.context, permissions)
        if (PermissionHelper.hasPermissions(delegator.context, permissionsToCheck)) {
            delegator.startActivityForResult(intent, requestCode)
        } else {
            PermissionHelper.requestPermissions(delegator, permissionsToCheck, object : PermissionHelper.PermissionCallback {
                override fun onDenied() {
                    delegator.notifyPermissionDenied()
                }

                // The host is notified before the editor starts, and the intent is read again at
                // grant time rather than captured earlier.
                override fun onGranted() {
                    delegator.notifyPermissionGranted()
                    delegator.startActivityForResult(getIntent(), requestCode)
                }
            })
        }
    }

    /**
     * Must read the same "BUNDLE" key that toBundle writes; overriding one without the other
     * breaks the round trip.
     */
    protected open fun getSettingsListFromBundle(extraBundle: Bundle?): SettingsList? {
        return if (extraBundle == null) null else extraBundle.getParcelable<SettingsList>("BUNDLE")
    }

    protected open fun toBundle(parcelable: Parcelable?): Bundle {
        val bundle = Bundle()
        bundle.putParcelable("BUNDLE", parcelable)
        return bundle
    }

    companion object {
        @JvmField
        val BROADCAST_NAME_KEY: String = ExtraKeys.BROADCAST_NAME

        @JvmField
        val BROADCAST_PERMISSION_KEY: String = ExtraKeys.BROADCAST_PERMISSION

        @JvmField
        val BROADCAST_KEY: String = ExtraKeys.BROADCAST

        /**
         * This Creator is used to reBuild the [AbstractEditorBuilder] from a [Parcel]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AbstractEditorBuilder> = object : Parcelable.Creator<AbstractEditorBuilder> {
            override fun createFromParcel(source: Parcel): AbstractEditorBuilder {
                // Any parcelled builder comes back as the default implementation, not as its
                // original subclass, so subclass-only behaviour is lost across the parcel.
                return BuilderImpl(source)
            }

            override fun newArray(size: Int): Array<AbstractEditorBuilder?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun builderFor(intent: Intent): AbstractEditorBuilder {
            return createBuilder(intent)
        }

        fun createBuilder(intent: Intent): AbstractEditorBuilder {
            return BuilderImpl(intent)
        }

        /**
         * Keeps only the permissions that are requested by the app.
         *
         * @param permissions all permissions that some PE.SDK function needs
         * @return the requested permissions out of the given ones
         */
        private fun filterPermissions(context: Context, permissions: Array<String>): Array<String> {
            // Keeps the input order and any duplicates; only permissions not requested by the app
            // are dropped.
            val temp: MutableList<String> = ArrayList(permissions.size)
            for (permission in permissions) {
                if (PermissionHelper.isPermissionRequested(context, permission)) {
                    temp.add(permission)
                }
            }
            return temp.toTypedArray()
        }
    }
}
