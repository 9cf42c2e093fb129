/*
 * Holds theme attribute ids, the kind resolved through a theme or read from view attributes, as
 * static fields.
 */
package ov;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ThemeKeys {
    public static final int CONTROLS_VISIBLE = R.attr.controlsVisible;
    public static final int DRAW_INSIDE_SELECTED_AREA = R.attr.drawInsideSelectedArea;
    public static final int SHOW_TIME_IN_MIN_LABEL = R.attr.showTimeInMinLabel;
    public static final int SHOW_TIME_IN_MAX_LABEL = R.attr.showTimeInMaxLabel;
    public static final int ADVANCED_INFORMATION_MODE = R.attr.advancedInformationMode;
}
