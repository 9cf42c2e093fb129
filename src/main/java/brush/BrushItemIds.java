/*
 * Gives four brush item labels as string resource ids: to front, delete, hardness and size.
 */
package brush;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class BrushItemIds {
    public static final int BRING_TO_FRONT = R.string.imgly_to_front;
    public static final int DELETE = R.string.imgly_delete;
    public static final int HARDNESS = R.string.imgly_hardness;
    public static final int SIZE = R.string.imgly_size;
}
