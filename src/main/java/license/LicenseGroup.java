/*
 * Holds one constant array whose first element is the OperationRegistry.editing array itself, so
 * both lists share that group.
 */
package license;

/**
 * Groups of render operations by class name; ROOT is the export chain (the editing group, then
 * the saver).
 */
public final class LicenseGroup {
    public static final Object[] ROOT = {
        OperationRegistry.editing, "ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation"
    };

    private LicenseGroup() {
    }
}
