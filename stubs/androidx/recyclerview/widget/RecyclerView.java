// Stand-in for androidx RecyclerView (not on Maven Central): a ViewGroup that asks its Adapter for
// the items, creates a ViewHolder per view type, binds it, adds the item views as children and has
// its LayoutManager lay them out. Scrolling shifts the laid-out items; nothing is animated.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the library, where each item change is animated and scrolling moves through frames, this
 * stub lays out every item on each pass and applies changes and scrolls at once.
 */
public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layout;
    private ItemAnimator itemAnimator = new DefaultItemAnimator();
    private final Recycler recycler = new Recycler();
    private final State state = new State();
    /** The holders of the adapter positions, in order; null where an item is still to be created. */
    final List<ViewHolder> holders = new ArrayList<>();
    /** Holders no longer shown, kept for reuse by view type. */
    private final List<ViewHolder> scrap = new ArrayList<>();
    ItemTouchHelper touchHelper;
    int scrollOffset;
    int pendingPosition = NO_POSITION;
    int pendingOffset;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            for (ViewHolder h : holders) if (h != null) h.bound = false;
            requestLayout();
        }

        @Override
        public void onItemRangeChanged(int start, int count, Object payload) {
            for (int i = Math.max(start, 0); i < Math.min(start + count, holders.size()); i++) {
                ViewHolder h = holders.get(i);
                if (h == null) continue;
                if (payload == null) h.bound = false;
                else h.payloads.add(payload);
            }
            requestLayout();
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            if (start <= holders.size()) holders.addAll(start, Collections.nCopies(count, null));
            renumber();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            List<ViewHolder> gone = holders.subList(Math.min(start, holders.size()), Math.min(start + count, holders.size()));
            for (ViewHolder h : gone) if (h != null) recycle(h);
            gone.clear();
            renumber();
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            if (from < holders.size() && to < holders.size()) holders.add(to, holders.remove(from));
            renumber();
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(observer);
            for (ViewHolder h : holders) if (h != null) recycle(h);
            holders.clear();
            removeAllViews();
            this.adapter.onDetachedFromRecyclerView(this);
        }
        scrap.clear();
        scrollOffset = 0;
        this.adapter = adapter;
        if (adapter != null) {
            adapter.observers.add(observer);
            adapter.onAttachedToRecyclerView(this);
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) this.layout.recyclerView = null;
        this.layout = layout;
        if (layout != null) layout.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    /** All items are laid out on every pass, so a fixed size changes nothing here. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void scrollToPosition(int position) {
        pendingPosition = position;
        pendingOffset = 0;
        requestLayout();
    }

    /**
     * In this stub the list jumps straight to the position, unlike the library, where the layout
     * manager scrolls there smoothly over several frames.
     */
    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollOffset += layout instanceof LinearLayoutManager && ((LinearLayoutManager) layout).getOrientation() == HORIZONTAL ? x : y;
        requestLayout();
    }

    /** No fling motion is simulated; the list stays where it is. */
    public boolean fling(int velocityX, int velocityY) {
        return false;
    }

    /**
     * Scrap here has no size limit per view type and the adapter gets no recycle callback, unlike
     * the library, whose pool keeps five holders per type by default and calls onViewRecycled.
     */
    private void recycle(ViewHolder h) {
        h.position = NO_POSITION;
        h.bound = false;
        h.payloads.clear();
        scrap.add(h);
    }

    private void renumber() {
        for (int i = 0; i < holders.size(); i++) if (holders.get(i) != null) holders.get(i).position = i;
        requestLayout();
    }

    View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            if (x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) return c;
        }
        return null;
    }

    /**
     * A view that is not a child gives null here, unlike the library, which throws when the view
     * has another parent.
     */
    ViewHolder getChildViewHolder(View child) {
        for (ViewHolder h : holders) if (h != null && h.itemView == child) return h;
        return null;
    }

    /** An item view without layout params gets its layout manager's. */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Without a layout manager this stub falls back to wrap-content params, unlike the
        // library, which throws an IllegalStateException.
        return layout != null ? layout.generateDefaultLayoutParams() : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Only a LinearLayoutManager gets its items created and measured in this stub; any other
        // layout manager leaves the view at its default size with no children, unlike the library,
        // which measures through every layout manager.
        if (layout instanceof LinearLayoutManager && adapter != null) {
            recycler.fill();
            int[] size = ((LinearLayoutManager) layout).layoutItems(widthSpec, heightSpec, false);
            setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthSpec),
                    resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightSpec));
        } else {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null || adapter == null) return;
        layout.onLayoutChildren(recycler, state);
        layout.onLayoutCompleted(state);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null) for (ViewHolder h : holders) if (h != null && h.itemView.getParent() == this) adapter.onViewAttachedToWindow(h);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchHelper != null && touchHelper.onTouch(event);
    }

    /**
     * Only an attached touch helper consumes touches here, so a drag does not scroll the list,
     * unlike the library, which scrolls on drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (touchHelper != null && touchHelper.onTouch(event)) || super.onTouchEvent(event);
    }

    /** Hands the adapter's items to the layout manager as child views. */
    public final class Recycler {
        /** Creates, reuses and binds a holder per position and makes their views the children, in order. */
        void fill() {
            // Every position gets a bound holder and a child view, not only those that fit on
            // screen, unlike the library, which creates views just for the visible part.
            int n = adapter == null ? 0 : adapter.getItemCount();
            while (holders.size() > n) {
                ViewHolder h = holders.remove(holders.size() - 1);
                if (h != null) recycle(h);
            }
            while (holders.size() < n) holders.add(null);
            for (int i = 0; i < n; i++) {
                ViewHolder h = holders.get(i);
                int type = adapter.getItemViewType(i);
                if (h != null && h.itemViewType != type) {
                    recycle(h);
                    h = null;
                }
                if (h == null) h = obtain(type);
                h.position = i;
                holders.set(i, h);
                if (!h.bound) adapter.onBindViewHolder(h, i, new ArrayList<>());
                else if (!h.payloads.isEmpty()) adapter.onBindViewHolder(h, i, new ArrayList<>(h.payloads));
                h.bound = true;
                h.payloads.clear();
            }
            List<View> old = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) old.add(getChildAt(i));
            detachAllViewsFromParent();
            for (ViewHolder h : holders) {
                View v = h.itemView;
                LayoutParams lp = v.getLayoutParams() != null ? v.getLayoutParams() : generateDefaultLayoutParams();
                if (old.remove(v)) {
                    attachViewToParent(v, -1, lp);
                } else {
                    addViewInLayout(v, -1, lp, true);
                    if (isAttachedToWindow()) adapter.onViewAttachedToWindow(h);
                }
            }
            for (View v : old) removeDetachedView(v, false);
        }

        private ViewHolder obtain(int type) {
            for (int i = 0; i < scrap.size(); i++) if (scrap.get(i).itemViewType == type) return scrap.remove(i);
            ViewHolder h = adapter.onCreateViewHolder(RecyclerView.this, type);
            h.itemViewType = type;
            return h;
        }
    }

    /** Passed through a layout pass. */
    public static class State {
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;
        boolean bound;
        final List<Object> payloads = new ArrayList<>();

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_POSITION;
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyItemChanged(position, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int start, int count) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeInserted(start, count);
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int start, int count) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeRemoved(start, count);
        }

        public final void notifyItemMoved(int from, int to) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeMoved(from, to, 1);
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** Places the children; the base class places none. */
        public void onLayoutChildren(Recycler recycler, State state) {
        }

        public void onLayoutCompleted(State state) {
        }

        public LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        public void startSmoothScroll(SmoothScroller scroller) {
            if (recyclerView != null) scroller.start(recyclerView);
        }

        /** Items are created as they are laid out, so nothing is fetched ahead. */
        public final void setItemPrefetchEnabled(boolean enabled) {
        }

        void requestLayout() {
            if (recyclerView != null && !recyclerView.isInLayout()) recyclerView.requestLayout();
        }

        public int getWidth() {
            return recyclerView == null ? 0 : recyclerView.getWidth();
        }

        public int getHeight() {
            return recyclerView == null ? 0 : recyclerView.getHeight();
        }

        public int getPaddingLeft() {
            return recyclerView == null ? 0 : recyclerView.getPaddingLeft();
        }

        public int getPaddingRight() {
            return recyclerView == null ? 0 : recyclerView.getPaddingRight();
        }

        public int getPaddingTop() {
            return recyclerView == null ? 0 : recyclerView.getPaddingTop();
        }

        public int getPaddingBottom() {
            return recyclerView == null ? 0 : recyclerView.getPaddingBottom();
        }
    }

    public abstract static class SmoothScroller {
        private int targetPosition = NO_POSITION;

        public void setTargetPosition(int targetPosition) {
            this.targetPosition = targetPosition;
        }

        public int getTargetPosition() {
            return targetPosition;
        }

        /**
         * The base scroller jumps to its target at once in this stub, unlike the library, where a
         * smooth scroller moves there over several frames.
         */
        void start(RecyclerView recyclerView) {
            recyclerView.scrollToPosition(targetPosition);
        }
    }

    /** Holds the durations that item changes would animate for; this stand-in shows changes at once. */
    public abstract static class ItemAnimator {
        long addDuration, removeDuration, moveDuration, changeDuration;

        public void setAddDuration(long duration) {
            addDuration = duration;
        }

        public void setRemoveDuration(long duration) {
            removeDuration = duration;
        }

        public void setMoveDuration(long duration) {
            moveDuration = duration;
        }

        public void setChangeDuration(long duration) {
            changeDuration = duration;
        }
    }
}
