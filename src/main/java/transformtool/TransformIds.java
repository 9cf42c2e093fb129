/*
 * Exposes the view ids first, second and slider as constants.
 */
package transformtool;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class TransformIds {
    public static final int first = R.id.first;
    public static final int second = R.id.second;
    public static final int slider = R.id.slider;
}
