/*
 * HorizontalListView is the attribute array; HorizontalListView_animated is the index of that
 * attribute within it, for TypedArray lookups.
 */
package res;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Styleable {
    public static final int[] HorizontalListView = R.styleable.HorizontalListView;
    public static final int HorizontalListView_animated = R.styleable.HorizontalListView_animated;
}
