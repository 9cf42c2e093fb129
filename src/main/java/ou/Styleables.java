/*
 * B and T are the attribute arrays for obtainStyledAttributes; C indexes into B's result, and U to
 * Y index into T's result.
 */
package ou;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Styleables {
    public static final int[] B = R.styleable.GridListView;
    public static final int C = R.styleable.GridListView_itemMinWidth;
    public static final int[] T = R.styleable.SeekSlider;
    public static final int U = R.styleable.SeekSlider_maxValue;
    public static final int V = R.styleable.SeekSlider_minValue;
    public static final int W = R.styleable.SeekSlider_neutralColor;
    public static final int X = R.styleable.SeekSlider_activeColor;
    public static final int Y = R.styleable.SeekSlider_thumb;
}
