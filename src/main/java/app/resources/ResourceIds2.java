/*
 * Copies the label, quick list and slider view ids from R into constants named as in R.
 */
package app.resources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ResourceIds2 {
    public static final int imgly_label = R.id.imgly_label;
    public static final int imgly_quickList = R.id.imgly_quickList;
    public static final int imgly_slider = R.id.imgly_slider;
}
