/*
 * Asks Android for runtime permissions on behalf of an editor and reports the outcome to a
 * PermissionCallback. requestPermissions runs on the main thread and drops permissions that are
 * already granted. For the rest, it stores the callback under a free request code in a shared map,
 * suspends the editor preview and asks the delegator. The platform result must then be passed to
 * onRequestPermissionsResult, which removes that entry and calls onGranted or onDenied. Fine and
 * coarse location never cause a denial, and the permission sets depend on the running API level.
 */
package app.ui.support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.AbstractEditorBuilder;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This class helps the caller class to request runtime permissions and
 * reports the result through a callback.
 * <p/>
 */
public class PermissionHelper {
    /**
     * Please note that the used function on {@link AbstractEditorBuilder.ActivityDelegator} have to catch the
     * {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])} and
     * {@link androidx.fragment.app.Fragment#onRequestPermissionsResult(int, String[], int[])}
     * call with the parameter int requestCode, String[] permissions, int[] grantResults
     * Catched parameter should be sent to {@link PermissionHelper#onRequestPermissionsResult(int, String[], int[])}
     */

    public static final String[] cameraStoragePermissions;
    public static final String[] cameraCoarseLocationPermissions;
    public static final String[] cameraLocationPermissions;
    public static final String[] notificationPermissions;
    public static final String[] storagePermissions;
    /**
     * Unlike the other sets, this one does not depend on the API level.
     */
    public static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * Maps each outstanding request code to its callback. An entry lives from requestPermissions
     * until onRequestPermissionsResult removes it; a result that never arrives leaves it in place.
     */
    private static final Map<Integer, PermissionRequest> pendingRequests = new ConcurrentHashMap<Integer, PermissionRequest>();

    static {
        // From API 33 (TIRAMISU) the sets use READ_MEDIA_IMAGES where older levels use
        // WRITE_EXTERNAL_STORAGE; the camera and location entries are the same on both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cameraStoragePermissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES
            };
            cameraCoarseLocationPermissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_MEDIA_IMAGES
            };
            cameraLocationPermissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        } else {
            cameraStoragePermissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            cameraCoarseLocationPermissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            cameraLocationPermissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }
        // The notification and storage sets are built the same way on every API level.
        notificationPermissions = new String[]{
                Manifest.permission.POST_NOTIFICATIONS
        };
        storagePermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

    }

    /**
     * Keeps the callback together with the full array the caller passed, not only the permissions
     * that were missing.
     */
    private static class PermissionRequest {
        final PermissionCallback callback;
        final String[] permissions;

        public PermissionRequest(PermissionCallback callback, String[] permissions) {
            this.callback = callback;
            this.permissions = permissions;
        }
    }

    public static void requestPermissions(final AbstractEditorBuilder.ActivityDelegator delegator, final String[] permissions, final PermissionCallback callback) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                // A set, so a permission listed twice is requested only once.
                HashSet<String> requestPermissions = new HashSet<String>();

                Context context = delegator.getContext();
                for (String permission : permissions) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions.add(permission);
                    }
                }


                if (requestPermissions.size() > 0) {
                    // The first request takes this fixed code. Only while that code is still
                    // pending, for example when a second request comes before the first is
                    // answered, does the loop draw random codes in 0..Integer.MAX_VALUE until one
                    // is free.
                    int code = 42167;
                    // make sure the code is not already in use.
                    while (pendingRequests.containsKey(code)) {
                        code = (int) Math.round(Math.random() * Integer.MAX_VALUE);
                    }
                    pendingRequests.put(code, new PermissionRequest(callback, permissions));

                    try {
                        // If no StateHandler is found for the context, the exception is printed
                        // and the request still goes ahead without suspending the preview.
                        StateHandler.findInViewContext(delegator.getContext()).getStateModel(EditorShowState.class).setPreviewSuspended(true);
                    } catch (StateHandler.StateHandlerException e) {
                        e.printStackTrace();
                    }
                    // Only the permissions not yet granted are sent, under the code stored above,
                    // so the platform result can be matched back to this callback.
                    delegator.requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), code);
                } else {
                    // When everything is already granted, no code is reserved, the preview is left
                    // alone and onGranted runs on the main thread at once.
                    callback.onGranted();
                }
            }
        });
    }

    /**
     * Null and location entries are skipped, so an empty array, or one holding only location
     * permissions, gives true; otherwise the first permission that is not granted gives false.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if(permission == null){
                continue;
            }
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                continue;
            }
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                continue;
            }
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the Permission is requested in the Manifest
     *
     * @param context    the context add the permission to check
     * @param permission the permission to check
     * @return Permission is requested
     */
    public static boolean isPermissionRequested(Context context, String permission) {
        // Reads the permissions this package declares in its manifest; a manifest with none, no
        // match, or a NameNotFoundException all give false.
        String packageName = context.getPackageName();
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                for (String permToCheck : permissions) {
                    if (permToCheck.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The entry is removed before it is used, so a second result for the same code is ignored,
        // as is any code this class did not issue.
        PermissionRequest request = pendingRequests.remove(requestCode);
        if (request == null) {
            return;
        }

        // Assumes grantResults runs parallel to permissions. Location results are overwritten in
        // place as granted, so the caller's array changes.
        for (int i = 0, l = permissions.length; i < l; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    || permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // location permissions are treated as granted
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
        }

        // An empty result array, which the platform sends when the request is cancelled, counts as
        // denied; otherwise a single denied entry is enough.
        boolean denied = grantResults.length == 0;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                denied = true;
                break;
            }
        }
        if (denied) {
            request.callback.onDenied();
        } else {
            request.callback.onGranted();
        }
    }


    /**
     * onGranted or onDenied is called once for each request: from requestPermissions when nothing
     * is missing, otherwise from onRequestPermissionsResult.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
