// Stand-in for androidx core's ActivityCompat (not on Maven Central): permission helpers over Activity.
package androidx.core.app;

import android.app.Activity;

public final class ActivityCompat {
    private ActivityCompat() {
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
