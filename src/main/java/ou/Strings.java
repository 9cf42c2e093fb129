/*
 * Holds three string resource ids under single-letter field names.
 */
package ou;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Strings {
    public static final int D = R.string.imgly_exporting_progress;
    public static final int E = R.string.imgly_processing;
    public static final int F = R.string.imgly_loading;
}
