/*
 * brushUnavailable holds one string resource id, read with Resources.getString.
 */
package resources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Messages {
    public static final int brushUnavailable = R.string.imgly_brush_unavailable;
}
