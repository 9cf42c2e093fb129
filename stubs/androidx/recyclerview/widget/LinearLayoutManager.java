// Stand-in for androidx RecyclerView's LinearLayoutManager (not on Maven Central): lays the items out
// one after the other, vertically or horizontally, shifted by the list's scroll offset.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        // Any int is kept here, whereas androidx throws IllegalArgumentException for anything but
        // HORIZONTAL or VERTICAL.
        this.orientation = orientation;
        requestLayout();
    }

    public int getOrientation() {
        return orientation;
    }

    /** Items are created as they are laid out, so nothing is fetched ahead. */
    public void setInitialPrefetchItemCount(int count) {
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        // A call made while detached is dropped here, whereas androidx keeps the pending position
        // for the next layout.
        if (recyclerView == null) return;
        recyclerView.pendingPosition = position;
        recyclerView.pendingOffset = offset;
        requestLayout();
    }

    public int findFirstVisibleItemPosition() {
        RecyclerView rv = recyclerView;
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            if (orientation == VERTICAL ? c.getBottom() > rv.getPaddingTop() : c.getRight() > rv.getPaddingLeft()) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        RecyclerView rv = recyclerView;
        for (int i = rv == null ? -1 : rv.getChildCount() - 1; i >= 0; i--) {
            View c = rv.getChildAt(i);
            if (orientation == VERTICAL ? c.getTop() < rv.getHeight() - rv.getPaddingBottom() : c.getLeft() < rv.getWidth() - rv.getPaddingRight()) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    /** Items side by side across the orientation; GridLayoutManager has more. */
    int spans() {
        return 1;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every item becomes a child and is measured and placed, visible or not, whereas androidx
        // lays out only those in view.
        recycler.fill();
        int exact = View.MeasureSpec.EXACTLY;
        layoutItems(View.MeasureSpec.makeMeasureSpec(getWidth(), exact), View.MeasureSpec.makeMeasureSpec(getHeight(), exact), true);
    }

    /**
     * Measures the children in rows of spans() items along the orientation and, with place set,
     * lays them out from the scroll offset on; returns the content's {width, height}.
     */
    int[] layoutItems(int widthSpec, int heightSpec, boolean place) {
        RecyclerView rv = recyclerView;
        boolean vertical = orientation == VERTICAL;
        int spans = Math.max(1, spans());
        int n = rv.getChildCount();
        int crossSpec = vertical ? widthSpec : heightSpec;
        int crossPad = vertical ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
        int cell = Math.max(0, View.MeasureSpec.getSize(crossSpec) - crossPad) / spans;
        int[] starts = new int[n];
        int main = 0, maxCross = 0;
        for (int i = 0; i < n; i += spans) {
            int rowMain = 0;
            for (int j = i; j < Math.min(n, i + spans); j++) {
                View c = rv.getChildAt(j);
                ViewGroup.LayoutParams lp = c.getLayoutParams();
                int lpCross = vertical ? lp.width : lp.height, lpMain = vertical ? lp.height : lp.width;
                int cs = spans == 1 ? ViewGroup.getChildMeasureSpec(crossSpec, crossPad, lpCross)
                        : ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(cell, View.MeasureSpec.getMode(crossSpec)), 0, lpCross);
                int ms = lpMain == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        : ViewGroup.getChildMeasureSpec(vertical ? heightSpec : widthSpec, 0, lpMain);
                c.measure(vertical ? cs : ms, vertical ? ms : cs);
                rowMain = Math.max(rowMain, vertical ? c.getMeasuredHeight() : c.getMeasuredWidth());
                maxCross = Math.max(maxCross, vertical ? c.getMeasuredWidth() : c.getMeasuredHeight());
                starts[j] = main;
            }
            main += rowMain;
        }
        if (place) {
            int viewport = vertical ? rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom() : rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
            if (rv.pendingPosition >= 0 && rv.pendingPosition < n) rv.scrollOffset = starts[rv.pendingPosition] - rv.pendingOffset;
            rv.pendingPosition = RecyclerView.NO_POSITION;
            rv.scrollOffset = Math.max(0, Math.min(rv.scrollOffset, main - viewport));
            for (int j = 0; j < n; j++) {
                View c = rv.getChildAt(j);
                int a = (vertical ? rv.getPaddingTop() : rv.getPaddingLeft()) + starts[j] - rv.scrollOffset;
                int b = (vertical ? rv.getPaddingLeft() : rv.getPaddingTop()) + (j % spans) * cell;
                int x = vertical ? b : a, y = vertical ? a : b;
                c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
            }
        }
        return vertical ? new int[] {maxCross * spans, main} : new int[] {main, maxCross * spans};
    }

}
