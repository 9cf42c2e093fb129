/*
 * Despite the class name these are drawable resource ids, not paths; each overlay name maps to one
 * drawable.
 */
package overlay;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class OverlayPaths {
    public static final int golden = R.drawable.imgly_overlay_golden;
    public static final int lightLeak1 = R.drawable.imgly_overlay_lightleak1;
    public static final int rain = R.drawable.imgly_overlay_rain;
    public static final int mosaic = R.drawable.imgly_overlay_mosaic;
    public static final int paper = R.drawable.imgly_overlay_paper;
    public static final int vintage = R.drawable.imgly_overlay_vintage;
}
