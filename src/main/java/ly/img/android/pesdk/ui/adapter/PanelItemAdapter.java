/*
 * A RecyclerView adapter that shows a list of panel items, where folder items can show their
 * sub-items inline, and binds each row in two stages: main data on the main thread, heavier data
 * on a worker thread. FlatItemList turns the source list into the flat list of shown positions,
 * caches it until marked dirty, and turns change callbacks from a DataSource list into flat
 * positions for the adapter. Each ItemViewHolder wraps a ViewPoolLayout that keeps one inflated
 * view per layout, plus one BaseItemViewHolder per view-holder class and layout. AsyncBindHandler
 * queues rows after a main-thread bind, has a worker build their async data and hands it back
 * through a main-looper Handler, dropping results once cancelPending has run. WeightedSpaceItems
 * are given the viewport space that the other rows leave free.
 */
package ly.img.android.pesdk.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.EditorBaseActivity;
import ly.img.android.pesdk.ui.panels.item.ClickableItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.panels.item.ItemBase;
import ly.img.android.pesdk.ui.panels.item.WeightedSpaceItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.DataSource;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ThreadUtils;
import timeline.ReadOnlyList;

/**
 * FlatItemList's listener forwards DataSource callbacks to the Listener methods here, with list
 * indices already turned into flat positions; the adapter's own pre-removal hooks do nothing.
 */
public class PanelItemAdapter extends RecyclerView.Adapter<PanelItemAdapter.ItemViewHolder> implements DataSourceArrayList.Listener {


    /**
     * Flat Access and Cache Object
     */
    protected class FlatItemList<T extends ItemBase> {
        /**
         * Result of the last rebuild, returned unchanged while dirty is false.
         */
        private ArrayList<ItemBase> cachedItems;
        private List<T> items = new ArrayList<>();
        /**
         * True keeps each folder as a row, with its sub-items after it only while it is open;
         * false replaces each folder by all of its sub-items and never shows the folder row.
         */
        boolean flattened = true;
        /**
         * Set by every change that can alter the flat order; the next getFlatItems call clears it
         * and rebuilds. It starts true, so the first call builds the list.
         */
        AtomicBoolean dirty = new AtomicBoolean(true);
        /**
         * Fair lock around rebuilding and reading the cache, so two threads cannot rebuild at once
         * or read a half-written cache.
         */
        private final Lock lock = new ReentrantLock(true);

        /**
         * Goes through getFlatItems, so the position refers to the current expansion state.
         */
        public ItemBase getFlatItemAt(int pos) {
            return getFlatItems().get(pos);
        }

        /**
         * Example: items [A, F(x, y), B] give [A, F, B] when flattened with F closed, [A, F, x, y,
         * B] when F is open, and [A, x, y, B] when not flattened. The compare-and-set clears the
         * flag before building, so a change that sets it again during the rebuild forces one more
         * rebuild on the next call.
         */
        public ArrayList<ItemBase> getFlatItems() {
            lock.lock();
            try {
                if (dirty.compareAndSet(true, false)) {
                    ArrayList<ItemBase> subItems = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        ItemBase clickableItem = items.get(i);
                        if (clickableItem instanceof FolderItem) {
                            FolderItem folderItem = (FolderItem) clickableItem;
                            if (flattened) {
                                subItems.add(clickableItem);
                            }
                            if (folderItem.isOpen() || !flattened) {
                                for (int j = 0; j < folderItem.getSubItemCount(); j++) {
                                    subItems.add(folderItem.getSubItems().get(j));
                                }
                            }
                        } else {
                            subItems.add(clickableItem);
                        }
                    }
                    cachedItems = subItems;
                    return subItems;
                } else {
                    return cachedItems;
                }
            } finally {
                lock.unlock();
            }

        }

        /**
         * Matches by equals in the flat list and gives -1 when the item is not shown, for example
         * a sub-item of a closed folder, or a folder when not flattened.
         */
        public int indexOfFlatItem(AdapterItem item) {
            return getFlatItems().indexOf(item);
        }

        /**
         * Maps an index of the source list to its flat position; an index equal to the list size
         * maps to the flat size, so callers can pass an exclusive end index. Example: with [A,
         * F(x, y) open, B] flattened, index 2 (B) gives 4 and index 3 gives 5.
         */
        public int flatIndexOf(int listIndex) {

            if (items.size() == listIndex) {
                return getFlatItems().size();
            } else {
                return indexOfFlatItem(items.get(listIndex));
            }
        }

        /**
         * Closes every open top-level folder except the given one, comparing with equals, and
         * returns whether any was closed.
         */
        public boolean collapseOtherFolders(FolderItem folder) {
            boolean somethingDone = false;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof FolderItem) {
                    FolderItem subFolder = (FolderItem) items.get(i);
                    if (subFolder.isOpen() && !folder.equals(subFolder)) {
                        collapseFolder(subFolder);
                        somethingDone = true;
                    }
                }
            }
            return somethingDone;
        }

        /**
         * Reports the removal of the folder's sub-item range before the flag changes, then marks
         * the cache dirty. The range starts right after the folder's index in the source list and
         * has an exclusive end: a folder at index 1 with three sub-items reports 2 to 5, a count
         * of three.
         */
        public void collapseFolder(FolderItem folder) {
            int baseIndex = items.indexOf(folder);
            onItemRangeRemoved(items, baseIndex + 1, baseIndex + folder.getSubItemCount() + 1);
            folder.setOpen(false);
            dirty.set(true);
        }

        /**
         * Other folders are closed first, so this is the only open top-level folder afterwards; in
         * a HorizontalListView the folder is scrolled to the start. The folder is opened and the
         * cache marked dirty before the insert of its sub-item range is reported, with the same
         * span as collapseFolder.
         */
        public void expandFolder(FolderItem folder) {
            collapseOtherFolders(folder);
            if (PanelItemAdapter.this.recyclerView instanceof HorizontalListView) {
                ((HorizontalListView) recyclerView).scrollItemToPositionWithOffset(folder, 0);
            }
            int baseIndex = items.indexOf(folder);
            folder.setOpen(true);
            dirty.set(true);
            onItemRangeInserted(items, baseIndex + 1, baseIndex + folder.getSubItemCount() + 1);
        }

        /**
         * @param newItems the new item list
         */
        public void setList(List<T> newItems) {
            // Moves the listener from the old DataSource to the new one under flatLock and checks
            // the reference again inside the lock, so two calls racing with the same list register
            // the listener once. Passing the current list only marks the cache dirty, which
            // clearAll uses to force a rebuild.
            if (items != newItems) {
                flatLock.lock();
                try {
                    if (items != newItems) {
                        if (items instanceof DataSource) {
                            ((DataSource) items).removeListener(listener);
                        }
                        items = newItems;
                        dirty.set(true);
                        if (newItems instanceof DataSource) {
                            ((DataSource) newItems).addListener(listener);
                        }
                    }
                } finally {
                    flatLock.unlock();
                }

            } else {
                flatLock.lock();
                dirty.set(true);
                flatLock.unlock();
            }
        }

        public int getFlatSize() {
            return getFlatItems().size();
        }

        // Forwarder to clean the flat hierarchy
        DataSourceArrayList.Listener listener = new DataSourceArrayList.Listener() {
            // Carries state from a pre-removal callback to its post-removal one: once the item is
            // gone its flat positions can no longer be computed, so they are taken before. The
            // code needs each onItemRemoved or onItemRangeRemoved to follow its own onItemRemove
            // or onItemRangeRemove.
            int lastIndex = -1;
            boolean isFolder = false;
            final int[] range = new int[2];

            // Called while the item is still in the list. A folder's flat span runs from its own
            // position to the next item's, which covers any open sub-items. Example: with [A, F(x,
            // y) open, B], removing index 1 gives the range 1 to 4. Other items record only their
            // flat index.
            @Override
            public void onItemRemove(List list, int index) {
                List<T> items = FlatItemList.this.items;
                ItemBase item = items.get(index);
                isFolder = (item instanceof FolderItem);
                if (isFolder) {
                    range[0] = FlatItemList.this.flatIndexOf(index);
                    range[1] = FlatItemList.this.flatIndexOf(index + 1);
                    PanelItemAdapter.this.onItemRangeRemove(list, range[0], range[1]);
                } else {
                    lastIndex = flatIndexOf(index);
                    PanelItemAdapter.this.onItemRemove(list, lastIndex);
                }
            }

            // Marks the cache dirty before forwarding, because the adapter's handler refreshes at
            // once and must see the new contents.
            @Override
            public void onListChanged(List list) {
                dirty.set(true);
                PanelItemAdapter.this.onListChanged(list);
            }

            // Stores the flat span of the source range, end exclusive, for the matching
            // onItemRangeRemoved.
            @Override
            public void onItemRangeRemove(List list, int startIndex, int endIndex) {
                isFolder = false;
                range[0] = FlatItemList.this.flatIndexOf(startIndex);
                range[1] = FlatItemList.this.flatIndexOf(endIndex);
                PanelItemAdapter.this.onItemRangeRemove(list, range[0], range[1]);
            }

            // Called after insertion, so the cache is marked dirty first and flatIndexOf finds the
            // inserted items at their new flat positions.
            @Override
            public void onItemRangeInserted(List list, final int startIndex, final int endIndex) {
                dirty.set(true);
                getAdapter().onItemRangeInserted(list, flatIndexOf(startIndex), flatIndexOf(endIndex));
            }

            @Override
            public void onItemChanged(List list, final int index) {
                dirty.set(true);
                getAdapter().onItemChanged(list, flatIndexOf(index));
            }

            // Uses the positions saved by onItemRemove, not the given index, which no longer has a
            // flat position once the item is gone.
            @Override
            public void onItemRemoved(List list, int index) {
                dirty.set(true);
                if (isFolder) {
                    PanelItemAdapter.this.onItemRangeRemoved(list, range[0], range[1]);
                } else {
                    PanelItemAdapter.this.onItemRemoved(list, lastIndex);
                }
            }

            // Ignores its arguments and reports the span that onItemRangeRemove saved.
            @Override
            public void onItemRangeRemoved(List list, final int startIndex, final int endIndex) {
                dirty.set(true);
                PanelItemAdapter.this.onItemRangeRemoved(list, range[0], range[1]);
            }

            @Override
            public void onItemAdded(List list, final int index) {
                dirty.set(true);
                getAdapter().onItemAdded(list, flatIndexOf(index));
            }
        };

        final PanelItemAdapter getAdapter() {
            return PanelItemAdapter.this;
        }

        /**
         * Guards only the list swap in setList; rebuilds use the separate lock field.
         */
        private final ReentrantLock flatLock = new ReentrantLock(true);

    }

    /**
     * Holds this adapter so that it can find rows by attach identifier when results arrive.
     */
    private final AsyncBindHandler asyncBinder = new AsyncBindHandler(this);

    /**
     * Raw FlatItemList, so its element type is unchecked; items.items is the source list, and the
     * flat accessors give adapter positions.
     */
    private final FlatItemList items = new FlatItemList();
    private boolean inVerticalLayout = false;
    /**
     * Last attach identifier given out by onCreateViewHolder. Despite the name it is not a
     * RecyclerView view type: getItemViewType is not overridden here, so all rows share one.
     */
    private int nextViewType = Integer.MIN_VALUE + 1;
    private boolean stableIds = false;
    /**
     * Attach identifier to row holder, held weakly so collected holders drop out; getHolderAt
     * removes empty entries.
     */
    private SparseArray<WeakReference<ItemViewHolder>> holderRefs = new SparseArray<>(40);
    private RecyclerView recyclerView;
    /**
     * True while the spacer sizes still need one computation after all rows are first attached.
     */
    private boolean needsInitialLayout = true;
    private AdapterItem selectedItem;


    private OnItemClickListener itemClickListener;


    /**
     * On every full data change the observer resets each WeightedSpaceItem in the flat list.
     * needsInitialLayout becomes true only for a layout manager that is not a grid and a size
     * along the scroll axis of MATCH_PARENT; only then does onViewAttachedToWindow post
     * updateFolderPositions.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                for (int i = 0; i < items.getFlatSize(); i++) {
                    ItemBase flatItemAt = items.getFlatItemAt(i);
                    if (flatItemAt instanceof WeightedSpaceItem) {
                        ((WeightedSpaceItem) flatItemAt).reset();
                    }
                }
            }
        });
        this.recyclerView = recyclerView;
        // -1 is MATCH_PARENT along the scroll direction
        needsInitialLayout = !(recyclerView.getLayoutManager() instanceof GridLayoutManager)
                && -1 == (inVerticalLayout ? this.recyclerView.getLayoutParams().height : this.recyclerView.getLayoutParams().width);
    }

    /**
     * Calls onDetached on every row holder still alive, then drops all weak references and async
     * keys. Identifiers restart, so the next row created gets MIN_VALUE + 1.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        for (int i = 0; i < holderRefs.size(); i++) {
            int key = holderRefs.keyAt(i);
            WeakReference<ItemViewHolder> weakHolder = holderRefs.get(key);
            ItemViewHolder itemViewHolder = weakHolder != null ? weakHolder.get() : null;
            if (itemViewHolder != null) {
                itemViewHolder.onDetached();
            }
        }
        holderRefs.clear();
        asyncBinder.clearCache();
        nextViewType = Integer.MIN_VALUE;
    }

    /**
     * When the number of attached children equals the item count, every row is laid out, so the
     * spacer space is computed once, posted to run later on the main thread. The row's sub-holders
     * are attached on each call.
     */
    @Override
    public void onViewAttachedToWindow(final ItemViewHolder holder) {
        if (needsInitialLayout && recyclerView != null && recyclerView.getChildCount() == getItemCount()) {
            needsInitialLayout = false;
            postLayoutUpdate();
        }
        holder.onAttached();
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Despite the name, this expands the first folder in the flat list that contains the item
     * (expandFolder also closes the others) and stops; nothing happens when no folder holds it.
     */
    public void collapseSelectedFolder(ClickableItem selectedItem) {
        for (int i = 0; i < items.getFlatSize(); i++) {
            ItemBase item = items.getFlatItemAt(i);
            if (item instanceof FolderItem) {
                FolderItem folderItem = (FolderItem) item;
                if (folderItem.containsItem(selectedItem)) {
                    items.expandFolder(folderItem);
                    return;
                }
            }
        }
    }


    public interface OnItemClickListener<T extends AdapterItem> {
        void onItemClick(T item);
    }

    /**
     * Lets the spacer sizes be computed again the next time a row attaches while all rows are
     * present.
     */
    public void resetAndRefresh() {
        refreshFlaggedItems();
        needsInitialLayout = true;
    }

    /**
     * Resets each spacer in the flat list and notifies a full change, which also runs the observer
     * registered on attach.
     */
    public void refreshFlaggedItems() {
        for (int i = 0; i < items.getFlatSize(); i++) {
            ItemBase flatItemAt = items.getFlatItemAt(i);
            if (flatItemAt instanceof WeightedSpaceItem) {
                ((WeightedSpaceItem) flatItemAt).reset();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Drops queued and in-flight async binds, forces a rebuild of the flat list from the current
     * list and rebinds all rows; the list itself is kept.
     */
    public void clearAll() {
        asyncBinder.cancelPending();
        items.setList(items.items);
        notifyDataSetChanged();
    }

    /**
     * Sums the weights over the source list, then gives every spacer the free pixels and that
     * total. Example: a 1000 px viewport whose children measure 700 px leaves 300, so spacers of
     * weight 1 and 2 each get setRatio(300, 3) and are rebound with refreshItem.
     */
    private void updateFolderPositions() {
        List<? extends AdapterItem> subList = items.items;
        if (subList != null) {
            int flaggedSpaces = 0;
            for (AdapterItem item : subList) {
                if (item instanceof WeightedSpaceItem) {
                    flaggedSpaces += (((WeightedSpaceItem) item).getWeight());
                }
            }
            int remainingSpace = computeRemainingSpace();
            for (int i = 0; i < subList.size(); i++) {
                AdapterItem item = subList.get(i);
                if (item instanceof WeightedSpaceItem) {
                    WeightedSpaceItem flaggedSpaceItem = (WeightedSpaceItem) item;
                    flaggedSpaceItem.setRatio(remainingSpace, flaggedSpaces);
                    refreshItem(flaggedSpaceItem);
                }
            }
        }
    }

    /**
     * Free space along the scroll axis: the viewport size minus the measured sizes of the children
     * attached now, never below zero.
     */
    protected int computeRemainingSpace() {
        int remainingSpace = getViewportSize();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childAt = recyclerView.getChildAt(i);

            if (childAt != null) {
                remainingSpace -= inVerticalLayout ? (childAt.getMeasuredHeight()) : (childAt.getMeasuredWidth());
            }
        }
        return Math.max(remainingSpace, 0);
    }

    /**
     * Needs recyclerView, so it only works after onAttachedToRecyclerView.
     */
    public void postLayoutUpdate() {
        recyclerView.post(PanelItemAdapter.this::updateFolderPositions);
    }

    /**
     * Looks up the item by flat position, then selects it like selectItem.
     */
    @Deprecated
    public void selectPosition(final int pos) {
        AdapterItem item = items.getFlatItemAt(pos);
        selectItem(item);

    }

    /**
     * Selects the given item
     */
    public void selectItem(final AdapterItem item) {
        // The old and then the new selected position are each notified with a payload, so
        // onBindViewHolder only updates the selection state and does not rebind. The first notify
        // must run before selectedItem changes, or the old row would keep its highlight.
        if (items != null) {
            notifyItemChanged(getSelectedPosition(), new Object());
            selectedItem = item;
            notifyItemChanged(getSelectedPosition(), new Object());
        }

    }

    /**
     * Works like selectItem. When collapse is set and the item is a ClickableItem, the folder
     * holding it is expanded between the two notifications, so the second notify finds the item's
     * new flat position.
     */
    public void selectItemWithCollapse(final AdapterItem item, boolean collapse) {
        if (items != null) {
            notifyItemChanged(getSelectedPosition(), new Object());
            if (collapse && item instanceof ClickableItem) {
                collapseSelectedFolder((ClickableItem) item);
            }
            selectedItem = item;
            notifyItemChanged(getSelectedPosition(), new Object());
        }

    }

    /**
     * Takes a flat position; one past the end yields null, which still reaches onItemClicked.
     */
    public void clickPosition(int pos) {
        AdapterItem item = getItemAt(pos);
        onItemClicked(item);
    }

    /**
     * Dispatcher method to call clicked items
     */
    public void onItemClicked(final AdapterItem clickedItem) {
        // A folder is opened or closed and rebound so it can show its new state; every click,
        // folders included, then goes on to the listener.
        if (clickedItem instanceof FolderItem) {
            FolderItem folderClicked = (FolderItem) clickedItem;
            if (folderClicked.isOpen()) {
                items.collapseFolder(folderClicked);
            } else {
                items.expandFolder(folderClicked);
            }
            refreshItem(folderClicked);
        }


        if (itemClickListener != null) {
            itemClickListener.onItemClick(clickedItem);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * @param items A list of items to show, can be an DataSource, the adapter will attach a listener on DataSource's
     */
    public void setItems(List<? extends AdapterItem> items) {
        applyItems(items, true, false);
    }

    public void setItemsAnimated(List<? extends AdapterItem> items, boolean flat) {
        applyItems(items, flat, false);
    }


    /**
     * Cancels pending async binds every time, but replaces the list and refreshes the rows only
     * when the list differs or forceUpdate is set. The flattened flag is set before setList marks
     * the cache dirty, so the next rebuild uses it.
     */
    public void applyItems(List<? extends AdapterItem> otherItems, boolean flat, boolean forceUpdate) {
        asyncBinder.cancelPending();
        if (items.items != otherItems || forceUpdate) {
            items.flattened = flat;
            items.setList(otherItems);
            refreshFlaggedItems();
        }
    }

    /**
     * Moves the item at the position from to the position to; a DataSource list tells the
     * adapter itself. Of a read-only list (a view of a model's list, which its owner reorders)
     * only the shown item moves.
     */
    public void moveItem(int from, int to) {
        // The same from and to index both the source list and the adapter positions. A DataSource
        // list is not notified about here, because its own listener reports the move; either way
        // the flat cache is marked dirty.
        List list = items.items;
        if (list instanceof ReadOnlyList) {
            notifyItemMoved(from, to);
            return;
        }
        list.add(to, list.remove(from));
        items.dirty.set(true);
        if (!(list instanceof DataSource)) {
            notifyItemMoved(from, to);
        }
    }

    public List<? extends AdapterItem> getItems() {
        return items.items;
    }

    /**
     * Null for any position at or past the flat size.
     */
    public AdapterItem getItemAt(int position) {
        if (items != null && items.getFlatSize() > position) {
            return items.getFlatItemAt(position);
        } else {
            return null;
        }
    }

    /**
     * Walks the flat list up to position, moving position back past each open folder whose
     * sub-items all lie before it; when the position falls inside a folder's span, the sub-item
     * key is chosen. Example: for flat [A, F, x, y, z, B] with F open, position 3 (y) yields the
     * sub-item key, while position 5 (B) drops to 2 after F, the loop ends, and the list key
     * stays.
     */
    public String getLayoutKey(int position) {

        String key = "FLAVOR_OPTION_LIST";

        for (int sum = 0; sum <= position; sum++) {
            ItemBase flatItem = items.getFlatItemAt(sum);
            if (flatItem instanceof FolderItem) {
                FolderItem folderItem = (FolderItem) flatItem;
                if (folderItem.isOpen()) {
                    int subFolderItemSize = folderItem.getSubItems().size();
                    if (subFolderItemSize < position - sum) {
                        position = position - subFolderItemSize;
                    } else {
                        position--;
                        key = "FLAVOR_OPTION_LIST_FOLDER_SUBITEM";
                    }
                }
            }
        }

        return key;
    }

    /**
     * Returns the live row holder for an attach identifier and removes the entry when the holder
     * was collected or never stored.
     */
    protected ItemViewHolder getHolderAt(int viewType) {
        WeakReference<ItemViewHolder> weakHolder = holderRefs.get(viewType);
        ItemViewHolder itemViewHolder = null;
        if (weakHolder != null) {
            itemViewHolder = weakHolder.get();
        }
        if (itemViewHolder == null) {
            holderRefs.remove(viewType);
        }
        return itemViewHolder;
    }

    public int getPositionOf(final AdapterItem item) {
        return items.indexOfFlatItem(item);
    }

    /**
     * -1 when nothing is selected or the selected item is not in the flat list.
     */
    public int getSelectedPosition() {
        return items.indexOfFlatItem(selectedItem);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.getFlatSize();
    }

    /**
     * Uses the view's current size, which is 0 before its first layout.
     */
    protected int getViewportSize() {
        return inVerticalLayout ? recyclerView.getHeight() : recyclerView.getWidth();
    }

    /**
     * Read when sizing the viewport, measuring children and creating sub-holders; sub-holders
     * created earlier keep the value they were given.
     */
    public void setInVerticalLayout2(boolean inVerticalLayout) {
        this.inVerticalLayout = inVerticalLayout;
    }

    /**
     * Gives the sub-holder for the item an ItemViewHolder last bound; any other holder is returned
     * as is.
     */
    public RecyclerView.ViewHolder unwrapHolder(RecyclerView.ViewHolder holder) {
        return (holder instanceof ItemViewHolder) ? ((ItemViewHolder) holder).currentViewHolder() : holder;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Marks a Item to recreate the it's view content
     * calls notifyItemChanged(position);
     */
    public void refreshItem(final AdapterItem item) {
        // The dirty flag makes bindItem rebind even though the row already shows this item; the
        // notify has no payload, so it causes a full bind.
        if (items != null) {
            item.setDirtyFlag(true);
            notifyItemChanged(items.indexOfFlatItem(item));
        }
    }

    /**
     * Each list callback is run through ThreadUtils.runOnMainThread, because RecyclerView must be
     * notified on the main thread.
     */
    @Override
    public void onItemChanged(List list, final int index) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                notifyItemChanged(index);
            }
        });
    }


    /**
     * A plain bind goes through the payload overload with no payloads, which means a full bind.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        onBindViewHolder(holder, position, null);
    }

    /**
     * Any payload, as sent by selectItem, means only the selection state changes; otherwise the
     * item is bound with the layout key for its position.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {

        if (payloads != null && payloads.size() > 0) {
            boolean selected = getSelectedPosition() == position;

            holder.updateSelection(selected);
        } else {
            AdapterItem item = getItemAt(position);
            if (item != null) {
                holder.bindItem(item, getLayoutKey(position), getSelectedPosition() == position);
            }
        }
    }

    /**
     * Each new row gets a fresh attach identifier, and the viewType argument is not used. Adding 2
     * at MAX_VALUE wraps to MIN_VALUE + 1, so MIN_VALUE, which AsyncBindHandler uses as its
     * not-found value, is never given out.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        nextViewType += nextViewType == Integer.MAX_VALUE ? 2  /* for jumping over MIN_VALUE */ : 1;
        ItemViewHolder itemViewHolder =
                new ItemViewHolder(parent.getContext(), nextViewType);
        holderRefs.put(nextViewType, new WeakReference<>(itemViewHolder));
        return itemViewHolder;
    }

    @Override
    public void onItemRemoved(List list, final int index) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                notifyItemRemoved(index);
            }
        });
    }

    @Override
    public void onItemAdded(List list, final int index) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                notifyItemInserted(index);
            }
        });
    }

    /**
     * endIndex is exclusive: a start of 2 and an end of 5 insert three items.
     */
    @Override
    public void onItemRangeInserted(List list, final int startIndex, final int endIndex) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                PanelItemAdapter.this.notifyItemRangeInserted(startIndex, endIndex - startIndex);
            }
        });
    }

    /**
     * Same exclusive end as the insert: a start of 2 and an end of 5 remove three items.
     */
    @Override
    public void onItemRangeRemoved(List list, final int startIndex, final int endIndex) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                PanelItemAdapter.this.notifyItemRangeRemoved(startIndex, endIndex - startIndex);
            }
        });
    }

    /**
     * The new contents may not hold the old selection, so it is cleared before the full refresh.
     */
    @Override
    public void onListChanged(List list) {
        selectedItem = null;
        refreshFlaggedItems();
    }

    /**
     * Pre-removal hook; FlatItemList's listener keeps the positions for the later notification, so
     * nothing is done here.
     */
    @Override
    public void onItemRemove(List list, int index) {

    }

    @Override
    public void onItemRangeRemove(List list, int startIndex, int endIndex) {

    }

    /**
     * Class that generates a retained ViewHolder.
     * This Class manages the int identifier of the rebind Async Process listens to the attach layout state
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, SelectionListener, View.OnTouchListener {

        /**
         * Holds one inflated view per layout id, and only the one requested last is visible.
         */
        public final ViewPoolLayout container;
        /**
         * Copied from the sub-holder's receiveTouches on every bind.
         */
        private boolean touchEnabled = false;

        public BaseItemViewHolder currentViewHolder() {
            return getViewHolderFor(item);
        }

        /**
         * The item last bound in full; the async bind and the click, selection and invalidate
         * callbacks all act on it.
         */
        private AdapterItem item;

        /**
         * Key passed to AdapterItem.getLayout; bindItem sets it before the sub-holder is chosen.
         */
        private String layoutKey = "FLAVOR_OPTION_LIST";
        /**
         * Attach identifier from onCreateViewHolder, not an adapter position.
         */
        private final int position;

        /**
         * One reference object for the whole life of the row, so AsyncBindHandler can find the
         * row's existing key by reference.
         */
        private WeakReference<ItemViewHolder> selfRef;

        /**
         * Guards holdersByKey, which createAsyncData2 reads from the bind worker thread.
         */
        private final ReadWriteLock bindLock = new ReentrantReadWriteLock(true);
        /**
         * One sub-holder per view-holder class and layout id, created on first use.
         */
        private final HashMap<String, BaseItemViewHolder> holdersByKey;


        /**
         * The container is the itemView and this row is its touch listener; the attach identifier
         * stays fixed for the row's life.
         */
        @SuppressLint("ClickableViewAccessibility")

        ItemViewHolder(Context context, int attachIdentifier) {
            super(new ViewPoolLayout(context));
            selfRef = new WeakReference<>(this);
            holdersByKey = new HashMap<>();
            container = (ViewPoolLayout) itemView;
            container.setOnTouchListener(this);
            position = attachIdentifier;

        }

        /**
         * Needs a public constructor taking a View, since getConstructor finds only public ones.
         * Any reflection failure is printed and turned into a RuntimeException, so a sub-holder
         * class that cannot be built stops the bind.
         */
        @SuppressWarnings("unchecked")
        private <VIEW_HOLDER extends BaseItemViewHolder> VIEW_HOLDER createViewHolder(View view, Class<VIEW_HOLDER> viewHolderClass) {

            try {
                Constructor<VIEW_HOLDER> constructor = viewHolderClass.getConstructor(View.class);
                BaseItemViewHolder<?, ?> viewHolder = constructor.newInstance(view);
                viewHolder.setInVerticalLayout(inVerticalLayout);
                return (VIEW_HOLDER) viewHolder;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            throw new RuntimeException("Exception while creating ViewHolder{" + viewHolderClass + "}, please look above.");
        }

        /**
         * layoutKey is set first because getViewHolderFor picks the layout with it. The sub-holder
         * is attached and touch handling copied on every bind, but data is bound and an async bind
         * queued only when the item differs from the last one or carries the dirty flag. The flag
         * is cleared first, so binding the same unchanged item again only updates the selection.
         */
        protected void bindItem(AdapterItem itemToBind, String layoutKey, boolean selectionState) {
            this.layoutKey = layoutKey;
            BaseItemViewHolder holder = getViewHolderFor(itemToBind);
            holder.onAttached();
            touchEnabled = holder.receiveTouches;
            boolean needsUpdate = !itemToBind.equals(this.item) || itemToBind.isDirty();
            if (needsUpdate) {
                itemToBind.setDirtyFlag(false);
                item = itemToBind;
                holder.bindData(itemToBind);
                itemToBind.onBind(holder.itemView);
                asyncBinder.requestBind(selfRef);
            }

            updateSelection(selectionState);

        }

        /**
         * Runs on the main thread from the Handler; a null result, as from a sub-holder without
         * async data, is dropped.
         */
        public <ASYNC_DATA> void bindAsyncData(ASYNC_DATA asyncData) {
            if (asyncData != null) {
                currentViewHolder().bindData(item, asyncData);
            }
        }

        @Override
        public void onClick(View v) {
            PanelItemAdapter.this.onItemClicked(this.item);
        }

        /**
         * Never consumes the event; when touches are off, the event time is stored in
         * HorizontalListView.ignoredEvent for that list to read.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")

        public boolean onTouch(View v, MotionEvent event) {

            if (!touchEnabled) {
                HorizontalListView.ignoredEvent = event.getEventTime();
                return false;
            }
            return false;
        }


        public int getAttachIdentifier() {
            return position;
        }

        /**
         * Besides finding the sub-holder, this shows the item's layout in the container and hides
         * the others, so any call, including through currentViewHolder, switches the visible view.
         * The lookup is checked twice, first under the read lock and again under the write lock
         * before creating, so each key gets a single sub-holder, wired to this row's click and
         * selection callbacks.
         */
        protected BaseItemViewHolder getViewHolderFor(AdapterItem adapterItem) {

            int layoutId = adapterItem.getLayout(layoutKey);
            View inflatedView = container.getOrInflateView(layoutId);
            Class viewHolderClass = adapterItem.getViewHolderClass();

            BaseItemViewHolder viewHolder;
            String viewHolderKey = viewHolderKey(viewHolderClass, layoutId);

            viewHolder = cachedViewHolder(viewHolderKey);
            if (viewHolder == null) {
                bindLock.writeLock().lock();
                try {
                    viewHolder = holdersByKey.get(viewHolderKey);
                    if (viewHolder == null) {
                        viewHolder = createViewHolder(inflatedView, viewHolderClass);
                        viewHolder.setOnClickListener(this);
                        viewHolder.setOnSelectionListener(this);
                        holdersByKey.put(viewHolderKey, viewHolder);
                    }
                } finally {
                    bindLock.writeLock().unlock();
                }

            }
            return viewHolder;
        }

        /**
         * Joins the class's toString and the layout id with a dash, so one class used with two
         * layouts gets two sub-holders.
         */
        private String viewHolderKey(Class viewHolderClass, int layoutId) {
            return viewHolderClass.toString() + "-" + layoutId;
        }

        /** The holder made for this key, read under the read lock; null if there is none yet. */
        private BaseItemViewHolder cachedViewHolder(String viewHolderKey) {
            bindLock.readLock().lock();
            try {
                return holdersByKey.get(viewHolderKey);
            } finally {
                bindLock.readLock().unlock();
            }
        }

        /**
         * The argument is combined with item.isSelectable(), so an item that is not selectable
         * never shows as selected; both the sub-holder and the container get the result.
         */
        public void updateSelection(boolean hideSelection) {
            boolean selectionState = hideSelection && item.isSelectable();
            if (item != null) {
                BaseItemViewHolder currentHolder = currentViewHolder();
                currentHolder.setSelectedState(selectionState);

                container.setSelected(selectionState);
            }
        }

        /**
         * Lets a sub-holder make this row's item the adapter's selection.
         */
        @Override
        public void dispatchSelection() {
            PanelItemAdapter.this.selectItem(item);
        }

        /**
         * Reaches every sub-holder of this row, not just the visible one; each one ignores a
         * repeated call through its isAttached flag.
         */
        protected void onAttached() {
            for (BaseItemViewHolder holder : holdersByKey.values()) {
                holder.onAttached();
            }
        }

        /**
         * Called on the bind worker thread. It reads the item and layout key once and looks the
         * sub-holder up only in the cache, so it inflates no view here, and returns null when
         * there is none yet.
         */
        protected Object createAsyncData2() {
            AdapterItem boundItem = item;
            BaseItemViewHolder viewHolder =
                cachedViewHolder(viewHolderKey(boundItem.getViewHolderClass(), boundItem.getLayout(layoutKey)));
            return viewHolder != null ? viewHolder.createAsyncData(boundItem) : null;
        }

        /**
         * Reaches every sub-holder of this row; onDetachedFromRecyclerView calls it.
         */
        protected void onDetached() {

            for (BaseItemViewHolder holder : holdersByKey.values()) {
                holder.onDetached();
            }
        }

        /**
         * Rebinds the current item in full through refreshItem.
         */
        @Override
        public void invalidate() {
            PanelItemAdapter.this.refreshItem(item);
        }
    }

    /**
     * Internal View Container
     * A RelativeLayout that inflates each layout once and shows only the requested one
     */
    protected static final class ViewPoolLayout extends RelativeLayout {
        private final LayoutInflater inflater;
        /**
         * Layout resource id to its inflated child; entries are never removed.
         */
        private final SparseArray<View> cachedViews;

        @SuppressLint("UseSparseArrays")
        public ViewPoolLayout(Context context) {
            super(context);
            inflater = EditorBaseActivity.inflaterFor(getContext());
            cachedViews = new SparseArray<>();
        }

        /**
         * Sets every cached child GONE except the requested one, which is set VISIBLE. A layout
         * not seen before is inflated with this layout as the parent for its layout params but not
         * attached by the inflater, then added and cached.
         */
        protected View getOrInflateView(int resLayout) {

            final int cachedViewsCount = cachedViews.size();

            for (int n = 0; n < cachedViewsCount; n++) {
                int key = cachedViews.keyAt(n);
                View cachedView = cachedViews.get(key);
                if (key != resLayout) {
                    cachedView.setVisibility(View.GONE);
                } else {
                    cachedView.setVisibility(View.VISIBLE);
                }

            }

            View result;
            if (cachedViews.indexOfKey(resLayout) < 0) {
                View inflate = inflater.inflate(resLayout, this, false);
                addView(inflate);
                cachedViews.put(resLayout, inflate);
                result = inflate;
            } else {
                result = cachedViews.get(resLayout);
            }
            return result;
        }
    }


    /**
     * Creates the async data of the view holders on a worker thread and delivers it on the main thread
     */
    private static class AsyncBindHandler implements Handler.Callback {
        /**
         * Generation counter: the worker reads it before each job, and results are sent and
         * applied only while it is unchanged; cancelPending increments it.
         */
        private AtomicInteger currentRequest = new AtomicInteger(Integer.MIN_VALUE);
        /**
         * Guards holderRefs together with polling the queue, so a polled key and its reference are
         * read consistently.
         */
        private final Lock queueLock = new ReentrantLock(true);
        /**
         * Non-null while a worker thread is running; the worker clears it as it finishes.
         */
        private BindWorkerThread worker = null;
        private Handler handler;
        /**
         * Next key for a row reference not seen before; clearCache does not reset it, so keys are
         * not handed out twice.
         */
        private int nextKey = 0;
        /**
         * Key to row reference, for the worker; unlike the adapter's map of the same name, it is
         * keyed by these keys and not by attach identifier.
         */
        private final SparseArray<WeakReference<ItemViewHolder>> holderRefs = new SparseArray<>();
        /**
         * Key to the row's attach identifier, read on the main thread to find the row when a
         * result arrives.
         */
        private final SparseIntArray viewTypeByKey = new SparseIntArray();
        private PanelItemAdapter adapter;
        /**
         * Keys waiting for async data; a key can appear more than once if its row is rebound
         * before the worker reaches it.
         */
        private ConcurrentLinkedQueue<Integer> pendingQueue = new ConcurrentLinkedQueue<>();

        /**
         * The Handler runs this callback on the main looper, where results are bound.
         */
        public AsyncBindHandler(PanelItemAdapter panelItemAdapter) {
            handler = new Handler(Looper.getMainLooper(), this);
            adapter = panelItemAdapter;
        }


        /**
         * Starts a worker only when none exists and keys are waiting. It is called after every
         * request and by a finishing worker, so keys queued while the previous worker was ending
         * are still handled.
         */
        private synchronized void startWorkerIfNeeded() {


            queueLock.lock();
            boolean empty = pendingQueue.isEmpty();

            if (worker == null && !empty) {
                queueLock.unlock();
                worker = new BindWorkerThread();
                worker.start();
            } else {
                queueLock.unlock();
            }
        }

        private void removeHolderRef(int index) {
            queueLock.lock();
            try {
                holderRefs.remove(index);
            } finally {
                queueLock.unlock();
            }
        }

        /**
         * Keys are forgotten but nextKey keeps counting.
         */
        private void clearCache() {
            queueLock.lock();
            try {
                holderRefs.clear();
            } finally {
                queueLock.unlock();
            }
            viewTypeByKey.clear();
        }

        /**
         * Drops results from an older generation, then maps key to attach identifier to row; an
         * unknown key gives MIN_VALUE, which no row has. Returning false lets the Handler's own
         * handleMessage run as well.
         */
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg2 == currentRequest.get()) {
                Object asyncData = msg.obj;
                int viewType = viewTypeByKey.get(msg.arg1, Integer.MIN_VALUE);
                ItemViewHolder itemViewHolder = adapter.getHolderAt(viewType);
                if (itemViewHolder != null) {
                    itemViewHolder.bindAsyncData(asyncData);
                }
            }
            return false;
        }

        /**
         * Finds the row's key by reference, assigning a new key on first use, and queues it. The
         * attach identifier is recorded for the key; if the row has already been collected, its
         * key is removed again.
         */
        public void requestBind(WeakReference<ItemViewHolder> selfRef) {
            int index;

            queueLock.lock();

            int weakIndex = holderRefs.indexOfValue(selfRef);

            if (weakIndex < 0) {
                index = nextKey;
                nextKey++;
                holderRefs.put(index, selfRef);
            } else {
                index = holderRefs.keyAt(weakIndex);
            }

            pendingQueue.add(index);
            queueLock.unlock();

            ItemViewHolder itemViewHolder = selfRef.get();

            if (itemViewHolder != null) {
                int position = itemViewHolder.getAttachIdentifier();
                viewTypeByKey.put(index, position);
            } else {
                removeHolderRef(index);
            }

            startWorkerIfNeeded();
        }

        /**
         * Runs on the worker: builds the data, then posts the key and generation only if no cancel
         * happened meanwhile; handleMessage checks the generation again when the message arrives.
         */
        public void deliverBind(ItemViewHolder itemViewHolder, int key, int identifier) {
            Object asyncData = itemViewHolder.createAsyncData2();


            if (identifier == currentRequest.get()) {
                Message msg = Message.obtain();
                msg.arg1 = key;
                msg.arg2 = identifier;
                msg.obj = asyncData;
                handler.sendMessage(msg);
            }
        }

        /**
         * Clears the queued keys and advances the generation, so results already being built are
         * dropped too.
         */
        public void cancelPending() {
            pendingQueue.clear();
            currentRequest.incrementAndGet();
        }


        /**
         * Works through the queue at low priority, one row at a time.
         */
        private class BindWorkerThread extends Thread {

            /**
             * The generation is read before each poll, so if a cancel comes in between, the job's
             * result is dropped by the checks in deliverBind and handleMessage. Keys of collected
             * rows are removed from holderRefs. Once the queue is empty the thread sleeps 1 ms,
             * clears worker and calls startWorkerIfNeeded, so keys queued during that time start a
             * new worker.
             */
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                while (!pendingQueue.isEmpty() && !Thread.interrupted() && !isInterrupted()) {
                    int requestCount = currentRequest.get();
                    Integer nextRequest;
                    WeakReference<ItemViewHolder> selfRef = null;
                    queueLock.lock();
                    try {
                        nextRequest = pendingQueue.poll();
                        if (nextRequest != null) {
                            selfRef = holderRefs.get(nextRequest);
                        }
                    } finally {
                        queueLock.unlock();
                    }

                    ItemViewHolder itemViewHolder = selfRef != null ? selfRef.get() : null;

                    if (itemViewHolder != null) {
                        deliverBind(itemViewHolder, nextRequest, requestCount);
                    } else if (nextRequest != null) {
                        removeHolderRef(nextRequest);
                    }
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                worker = null;
                startWorkerIfNeeded();
            }

        }
    }

    /**
     * ItemViewHolder implements this, so sub-holders can ask for a rebind or a selection without
     * holding the adapter.
     */
    private interface SelectionListener {

        public void invalidate();

        public void dispatchSelection();
    }

    /**
     * Built by reflection through a public constructor taking one View; its itemView is the
     * inflated layout, not the row container.
     */
    public static abstract class BaseItemViewHolder<ITEM, ASYNC_DATA> extends RecyclerView.ViewHolder {
        /**
         * Display density of the item view's resources, for subclasses that convert dp to pixels.
         */
        protected float uiDensity;
        /**
         * When false, the row's touch listener marks its events as ignored for HorizontalListView.
         */
        protected boolean receiveTouches = true;
        protected boolean isInVerticalLayout;
        protected View.OnClickListener clickListener;
        protected SelectionListener selectionListener;
        /**
         * Makes onAttached and onDetached take effect once per change of state, so the list hooks
         * run once each time.
         */
        protected boolean isAttached = false;

        public BaseItemViewHolder(View itemView) {
            super(itemView);
            Resources resources = itemView.getResources();
            uiDensity = resources.getDisplayMetrics().density;
        }

        /**
         * Private, so only the enclosing adapter can wire the row holder in.
         */
        private void setOnClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        private void setOnSelectionListener(SelectionListener selectionListener) {
            this.selectionListener = selectionListener;
        }

        /*
         * The Bind Process runs in 2 steps.
         * 1. First bind the items main properties on the Ui Thread.
         * 2. Heavier data, like a bitmap, is created async and bound afterwards.
         */

        /**
         * The first step is bind the main data. The main data should fill up the actual on screen data.
         * This method gets called on the main Thread.
         *
         * @param item the data from the Items class {@link AdapterItem#getViewHolderClass()}
         */
        protected abstract void bindData(ITEM item);

        /**
         * Method to be override for bind Async Data like bitmaps
         * getting called when all finished {@link #bindData(Object)}
         *
         * @param item      the data from the Items class {@link AdapterItem#getViewHolderClass()}
         * @param asyncData the data that's get created asynchronous by {@link #createAsyncData(Object)}
         */
        protected void bindData(ITEM item, ASYNC_DATA asyncData) {
            bindData(item);
        }


        /**
         * Method create the asynchronous data to bind later on the main thread.
         * It's getting called if {@link #bindData(Object)} is finished.
         * This method called asynchronously not blocking the UI Thread.
         *
         * @param item the data from the Items class {@link AdapterItem#getViewHolderClass()}
         * @return the data that's get passed to {@link #bindData(Object, Object)} on the main thread
         */
        protected ASYNC_DATA createAsyncData(ITEM item) {
            return null;
        }

        public boolean isInVerticalLayout() {
            return isInVerticalLayout;
        }

        public void setInVerticalLayout(boolean inVerticalLayout) {
            this.isInVerticalLayout = inVerticalLayout;
        }

        /**
         * Called with the selection state after a bind or a selection change; does nothing here.
         */
        public void setSelectedState(boolean b) {

        }

        /**
         * Goes to the row holder's onClick, which hands the item to onItemClicked.
         */
        protected void dispatchOnItemClick() {
            if (clickListener != null) {
                clickListener.onClick(itemView);
            }
        }

        /**
         * Ends in selectItem for the item this row last bound.
         */
        public void dispatchSelection() {
            if (selectionListener != null) {
                selectionListener.dispatchSelection();
            }
        }

        /**
         * Ends in refreshItem, a full rebind of that item.
         */
        protected void dispatchInvalidate() {
            if (selectionListener != null) {
                selectionListener.invalidate();
            }
        }

        /**
         * Called on every bind and attach; only the first call after a detach reaches
         * onAttachedToList.
         */
        protected void onAttached() {
            if (!isAttached) {
                isAttached = true;
                onAttachedToList();
            }
        }

        protected void onAttachedToList() {

        }

        protected void onDetached() {
            if (isAttached) {
                isAttached = false;
                onDetachedFromList();
            }
        }

        protected void onDetachedFromList() {

        }
    }

    /**
     * Registers itself with the StateHandler of its view's context while attached; the constructor
     * throws a RuntimeException when no StateHandler is found there.
     */
    public static abstract class StatefulItemViewHolder<ITEM, ASYNC_DATA> extends BaseItemViewHolder<ITEM, ASYNC_DATA> {
        protected final StateHandler stateHandler;

        public StatefulItemViewHolder(View itemView) {
            super(itemView);
            try {
                stateHandler = StateHandler.findInViewContext(itemView.getContext());
            } catch (StateHandler.StateHandlerException e) {
                e.printStackTrace();
                throw new RuntimeException("No StateHandler found, this list is only usable with EditorBaseActivity or similar");
            }
        }

        public StateHandler getStateHandler() {
            return stateHandler;
        }

        /**
         * Final, so registering with the StateHandler always comes with the attach hook;
         * onDetached unregisters in the same way.
         */
        @Override
        protected final void onAttached() {
            if (!isAttached) {
                isAttached = true;
                stateHandler.register(this);
                onAttachedToList();
            }
        }

        @Override
        protected final void onDetached() {
            if (isAttached) {
                isAttached = false;
                stateHandler.unregister(this);
                onDetachedFromList();
            }
        }
    }

}
