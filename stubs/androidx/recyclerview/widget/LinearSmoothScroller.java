// Stand-in for androidx RecyclerView's LinearSmoothScroller (not on Maven Central): brings the target
// item into the list's box by the distance calculateDtToFit gives, after the time the scroll takes.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearSmoothScroller extends RecyclerView.SmoothScroller {
    public LinearSmoothScroller(Context context) {
    }

    /** Distance to move a view so it fits the box: to its start (preference < 0), end (> 0) or the nearer edge. */
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        if (snapPreference < 0) return boxStart - viewStart;
        if (snapPreference > 0) return boxEnd - viewEnd;
        if (viewStart < boxStart) return boxStart - viewStart;
        return viewEnd > boxEnd ? boxEnd - viewEnd : 0;
    }

    /** Milliseconds to scroll dx pixels: one a pixel. */
    protected int calculateTimeForScrolling(int dx) {
        return Math.abs(dx);
    }

    @Override
    void start(RecyclerView rv) {
        int position = getTargetPosition();
        if (position < 0 || position >= rv.getChildCount() || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
            super.start(rv);
            return;
        }
        boolean vertical = ((LinearLayoutManager) rv.getLayoutManager()).getOrientation() == RecyclerView.VERTICAL;
        View v = rv.getChildAt(position);
        int dt = vertical
                ? calculateDtToFit(v.getTop(), v.getBottom(), rv.getPaddingTop(), rv.getHeight() - rv.getPaddingBottom(), 0)
                : calculateDtToFit(v.getLeft(), v.getRight(), rv.getPaddingLeft(), rv.getWidth() - rv.getPaddingRight(), 0);
        rv.postDelayed(() -> rv.scrollBy(-dt, -dt), calculateTimeForScrolling(dt));
    }
}
