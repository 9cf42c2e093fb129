/*
 * Lists licence features and maps licence names to them.
 */
package license;

/**
 * The features a licence grants, named in the licence file's "features" list.
 */
public enum Feature {
    TEXT, BRUSH, FOCUS, FRAME, MAGIC, CAMERA, FILTER, STICKER, OVERLAY, TRANSFORM, ADJUSTMENTS,
    TEXT_DESIGN, ALLOW_CUSTOM_ASSET, TRIM, AUDIO, VIDEO_LIBRARY, COMPOSITION, NO_EXPORT_TRACKING,
    WHITE_LABEL;

    /**
     * Returns the feature of the given licence name (case-insensitive), or null for an unknown one.
     */
    public static Feature fromName(String name) {
        for (Feature feature : values()) {
            // Matches the whole constant name, ignoring case: "text_design" gives TEXT_DESIGN,
            // while "text-design" or null gives null.
            if (feature.name().equalsIgnoreCase(name)) {
                return feature;
            }
        }
        return null;
    }
}
