// Stand-in for androidx RecyclerView's ItemTouchHelper (not on Maven Central): a long press on an item
// that its Callback lets drag starts a drag; moving over another item asks the Callback to move it
// there, dragging past the list's edge scrolls it, and lifting the finger ends the drag (clearView).
package androidx.recyclerview.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ItemTouchHelper {
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = 1 << 4;
    public static final int END = 1 << 5;

    private final Callback callback;
    private RecyclerView recyclerView;
    private GestureDetector gestures;
    private RecyclerView.ViewHolder selected;
    private long dragStart;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView rv) {
        if (recyclerView == rv) return;
        if (recyclerView != null) recyclerView.touchHelper = null;
        recyclerView = rv;
        selected = null;
        if (rv == null) return;
        rv.touchHelper = this;
        gestures = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                RecyclerView.ViewHolder holder = child == null ? null : recyclerView.getChildViewHolder(child);
                // A long press always starts the drag when the drag directions are nonzero,
                // whereas androidx first asks isLongPressDragEnabled.
                if (holder != null && callback.dragDirs(recyclerView, holder) != 0) {
                    selected = holder;
                    dragStart = e.getEventTime();
                }
            }
        });
    }

    /** Follows a touch on the list; true while a drag holds it. */
    boolean onTouch(MotionEvent e) {
        gestures.onTouchEvent(e);
        if (selected == null) return false;
        RecyclerView rv = recyclerView;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            RecyclerView.ViewHolder holder = selected;
            selected = null;
            callback.clearView(rv, holder);
        } else if (action == MotionEvent.ACTION_MOVE) {
            boolean horizontal = rv.getLayoutManager() instanceof LinearLayoutManager
                    && ((LinearLayoutManager) rv.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
            int at = (int) (horizontal ? e.getX() : e.getY()), size = horizontal ? rv.getWidth() : rv.getHeight();
            int out = at < 0 ? at : Math.max(0, at - size);
            if (out != 0) {
                int step = callback.interpolateOutOfBoundsScroll(rv, horizontal ? selected.itemView.getWidth() : selected.itemView.getHeight(),
                        out, size, e.getEventTime() - dragStart);
                rv.scrollBy(step, step);
            }
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            RecyclerView.ViewHolder target = child == null ? null : rv.getChildViewHolder(child);
            // onMove is asked on every move event over another item. There is no canDropOver check
            // and no half-overlap threshold as in androidx, and the dragged view does not follow
            // the finger.
            if (target != null && target != selected) callback.onMove(rv, selected, target);
        }
        return true;
    }

    public abstract static class Callback {
        abstract int dragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        /** Called when the drag of the holder ends. */
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        }

        /** Pixels to scroll for a drag that reaches viewSizeOutOfBounds past the list's edge. */
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            // The step is the overshoot capped at one item, not androidx's eased, time-scaled
            // step. For example, an item 100 px tall that is 30 px past the edge scrolls 30, and
            // one 250 px past scrolls 100.
            return Math.max(-viewSize, Math.min(viewSize, viewSizeOutOfBounds));
        }
    }

    public abstract static class SimpleCallback extends Callback {
        private final int dragDirs;

        /** Swiping is not followed by this stand-in, so swipeDirs is not kept. */
        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.dragDirs = dragDirs;
        }

        public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return dragDirs;
        }

        @Override
        final int dragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return getDragDirs(recyclerView, viewHolder);
        }
    }
}
