package export

import app.ui.support.PermissionHelper
import license.AppContext

/** Whether the editor still has to ask for the media permissions before it saves. */
object PermissionCheck {
    @JvmStatic
    fun isRequired() = !PermissionHelper.hasPermissions(AppContext.getAppContext(), PermissionHelper.MEDIA_PERMISSIONS)
}
