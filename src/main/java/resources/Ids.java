/*
 * quickOptionLabel holds a string resource id, not a view id.
 */
package resources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Ids {
    public static final int quickOptionLabel = R.string.imgly_option;
}
