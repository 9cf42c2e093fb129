/*
 * Copies the snap guide, rotation and bounds colour resource ids into named constants.
 */
package license;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ColorValues {
    public static final int guideColor = R.color.imgly_snap_guide;
    public static final int rotationColor = R.color.imgly_snap_rotation;
    public static final int boundsColor = R.color.imgly_snap_bounds;
}
