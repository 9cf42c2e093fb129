package ly.img.android.pesdk.backend.model.constant;

/**
 * How a settings value is saved for the history and restored from it.
 */
public enum RevertStrategy {
    /** Not saved. */
    NONE,
    /** The value itself is kept (immutable values). */
    PRIMITIVE,
    /** A copy made through a Parcel is kept. */
    CLONE_REVERT,
    /** A list of layer settings, each with its own saved state. */
    SETTINGS_LIST_REVERT,
    /** The value saves and restores itself, see {@link api.Revertible}. */
    REVERTIBLE_INTERFACE
}
