/*
 * Lists operation class names as nested Object arrays: a nested array stands for a group, and a
 * String for one operation.
 */
package license;

/**
 * The render operations of the editor by class name, in chain order: the editing group (the video
 * composition first, whose frame the loader passes on), then the preview's screen output. Names
 * whose class is not in the build are left out when loaded.
 */
public final class OperationRegistry {
    /**
     * Shared package prefix; every name below is this prefix plus a simple class name.
     */
    private static final String ROX = "ly.img.android.pesdk.backend.operator.rox.";

    public static final Object[] editing = {
        ROX + "RoxVideoCompositionOperation", ROX + "RoxLoadOperation", ROX + "RoxFilterOperation",
        ROX + "RoxAdjustOperation", ROX + "RoxClarityOperation", ROX + "RoxSharpnessOperation",
        ROX + "RoxFocusOperation", ROX + "RoxLayerCombineOperation", ROX + "RoxCropMaskOperation",
        ROX + "RoxWatermarkOperation"
    };

    /**
     * Holds the editing array by reference, so this list and LicenseGroup.ROOT contain the same
     * group object.
     */
    public static final Object[] operations = {editing, ROX + "RoxScreenOperation"};

    private OperationRegistry() {
    }
}
