/*
 * Sets up a vertical grid of panel items whose column count follows from a minimum column width,
 * read from XML attributes or defaulting to 48 dp. The inner layout manager starts with one span
 * and, on the first layout with a nonzero size, divides the space inside the padding by that
 * width; it repeats this only after a different width is set. The adapter is dropped when the view
 * leaves the window.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;

import ou.Styleables;

public class GridListView extends RecyclerView {
  public GridListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GridListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray ta = null;
    if (attrs != null) {
      ta = context.getTheme().obtainStyledAttributes(attrs, Styleables.B, defStyleAttr, 0);
    }

    // Stays -1 when there are no attributes or the dimension is unset; resolveMinWidth then
    // substitutes the 48 dp default.
    int minWidth = -1;
    if (ta != null) {
      minWidth = ta.getDimensionPixelSize(Styleables.C, -1);
    }

    setHasFixedSize(true);
    // The layout manager computes the column count itself from the minimum column width. It is
    // set before the adapter, which reads it (and no layout params yet) when it is attached.
    LinearLayoutManager layoutManager = new GridAutofitLayoutManager(getContext(), minWidth);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    setLayoutManager(layoutManager);
    setAdapter(new PanelItemAdapter());
    setItemAnimator(null);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Clearing the adapter before super detaches it from this view together with the window.
    setAdapter(null);
    super.onDetachedFromWindow();
  }

  @Override
  public void setAdapter(Adapter adapter) {
    super.setAdapter(adapter);
  }

  public class GridAutofitLayoutManager extends GridLayoutManager {

    private int minColumnWidth;
    private boolean needsRecalculate = true;


    public GridAutofitLayoutManager(Context context, int columnWidth) {
      /* Initially set spanCount to 1, will be changed automatically later. */
      super(context, 1);
      setMinColumnWidth(resolveMinWidth(context, columnWidth));
    }

    private int resolveMinWidth(Context context, int columnWidth) {
      if (columnWidth <= 0) {
        final float DEFAULT_COLUMN_WIDTH = 48;
        columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            DEFAULT_COLUMN_WIDTH, context.getResources().getDisplayMetrics());
      }
      return columnWidth;
    }

    @Override
    public void onLayoutChildren(Recycler recycler, State state) {
      int width = getWidth();
      int height = getHeight();
      // first check if we should recalculate grid size
      if (needsRecalculate && minColumnWidth > 0 && width > 0 && height > 0) {
        final int totalSpace;
        if (getOrientation() == RecyclerView.VERTICAL) {
          totalSpace = width - getPaddingLeft() - getPaddingRight();
        } else {
          totalSpace = height - getPaddingTop() - getPaddingBottom();
        }
        // For example a width of 1080 with 20 px padding on each side and a 144 px minimum gives
        // 1040 / 144 = 7 columns; space narrower than one column still yields one.
        int spanCount = Math.max(1, totalSpace / minColumnWidth);
        setSpanCount(spanCount);
        // Later size changes keep this span count until setMinColumnWidth supplies a different
        // positive width.
        needsRecalculate = false;
      }
      super.onLayoutChildren(recycler, state);
    }


    public void setMinColumnWidth(int minColumnWidth) {
      // Zero, negative and unchanged widths are ignored, so they never trigger a recount.
      if (minColumnWidth > 0 && minColumnWidth != this.minColumnWidth) {
        this.minColumnWidth = minColumnWidth;
        needsRecalculate = true;
      }
    }
  }
}
