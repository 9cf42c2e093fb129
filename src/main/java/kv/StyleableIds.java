/*
 * attrs is the CropView attribute array for obtainStyledAttributes; the other two are indices into
 * the TypedArray it returns.
 */
package kv;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class StyleableIds {
    public static final int[] attrs = R.styleable.CropView;
    public static final int fillColorAttr = R.styleable.CropView_fillColor;
    public static final int strokeColorAttr = R.styleable.CropView_strokeColor;
}
