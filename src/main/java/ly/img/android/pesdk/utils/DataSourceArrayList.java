/*
 * Each mutation is made under the lock. Then every element implementing DataSourceListener is told
 * its new neighbours, and listeners are notified after the lock is released. Removals also notify
 * before the change, so a listener can still read the item being removed. Items that leave the
 * list through set, remove or clear are unlinked with null neighbours. The listener list is
 * copy-on-write, so a callback can add or remove listeners without breaking the loop.
 */
package ly.img.android.pesdk.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ArrayList that tells its listeners about each change, so an adapter can follow it. Ranges
 * have an exclusive end. A synchronized list changes under its own lock.
 */
public class DataSourceArrayList<T> extends ArrayList<T> implements DataSource {

  public interface Listener {
    void onListChanged(List list);

    void onItemAdded(List list, int index);

    void onItemRangeInserted(List list, int startIndex, int endIndex);

    void onItemChanged(List list, int index);

    /** Called before the item at index leaves the list. */
    void onItemRemove(List list, int index);

    void onItemRemoved(List list, int index);

    /** Called before the items leave the list. */
    void onItemRangeRemove(List list, int startIndex, int endIndex);

    void onItemRangeRemoved(List list, int startIndex, int endIndex);
  }

  /** An item that is told the items before and after it whenever the list changes. */
  public interface DataSourceListener<T> {
    void onNeighboursChanged(T previous, T next);
  }

  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
  /** The list itself for a synchronized list, so callers can lock it too; else a private lock. */
  private final Object lock;

  public DataSourceArrayList() {
    this(false);
  }

  public DataSourceArrayList(boolean synchronizedList) {
    this.lock = synchronizedList ? this : new Object();
  }

  public DataSourceArrayList(Collection<? extends T> items) {
    this(false);
    if (items != null) {
      // super.addAll skips the listener calls, since no listener can be registered yet in a
      // constructor.
      super.addAll(items);
      linkNeighbours();
    }
  }

  @Override
  public void addListener(Listener listener) {
    // Registering the same listener twice still gives it only one callback per change.
    listeners.addIfAbsent(listener);
  }

  @Override
  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  /** Replaces the content with items. */
  public void setAll(Collection<? extends T> items) {
    synchronized (lock) {
      super.clear();
      super.addAll(items);
      linkNeighbours();
    }
    for (Listener listener : listeners) {
      listener.onListChanged(this);
    }
  }

  @Override
  public boolean add(T item) {
    // Routes through add(int, T) so appends share its locking, linking and onItemAdded call.
    add(size(), item);
    return true;
  }

  @Override
  public void add(int index, T item) {
    synchronized (lock) {
      super.add(index, item);
      linkNeighbours();
    }
    for (Listener listener : listeners) {
      listener.onItemAdded(this, index);
    }
  }

  @Override
  public boolean addAll(Collection<? extends T> items) {
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends T> items) {
    boolean changed;
    synchronized (lock) {
      changed = super.addAll(index, items);
      linkNeighbours();
    }
    for (Listener listener : listeners) {
      // The end is exclusive: adding 3 items at index 2 reports 2 to 5. An empty collection still
      // notifies, with an empty range.
      listener.onItemRangeInserted(this, index, index + items.size());
    }
    return changed;
  }

  @Override
  public T set(int index, T item) {
    T old;
    synchronized (lock) {
      old = super.set(index, item);
      // The replaced item is unlinked before relinking. If the same item is set again,
      // linkNeighbours restores its links.
      unlink(old);
      linkNeighbours();
    }
    for (Listener listener : listeners) {
      listener.onItemChanged(this, index);
    }
    return old;
  }

  @Override
  public T remove(int index) {
    // Listeners hear onItemRemove while the item is still at index.
    for (Listener listener : listeners) {
      listener.onItemRemove(this, index);
    }
    T old;
    synchronized (lock) {
      old = super.remove(index);
      unlink(old);
      linkNeighbours();
    }
    for (Listener listener : listeners) {
      listener.onItemRemoved(this, index);
    }
    return old;
  }

  @Override
  public boolean remove(Object item) {
    // indexOf uses equals, so the first equal item is the one removed.
    int index = indexOf(item);
    if (index < 0) {
      return false;
    }
    remove(index);
    return true;
  }

  @Override
  public void clear() {
    // The size is read before clearing, so both range callbacks report the same range from 0 to
    // size.
    int size = size();
    for (Listener listener : listeners) {
      listener.onItemRangeRemove(this, 0, size);
    }
    synchronized (lock) {
      for (T item : this) {
        unlink(item);
      }
      super.clear();
    }
    for (Listener listener : listeners) {
      listener.onItemRangeRemoved(this, 0, size);
    }
  }

  @SuppressWarnings("unchecked")
  private void linkNeighbours() {
    // Every change relinks every element. In [a, b, c], b gets (a, c), a gets null as previous and
    // c gets null as next. These calls run inside the lock.
    for (int i = 0; i < size(); i++) {
      T item = get(i);
      if (item instanceof DataSourceListener) {
        ((DataSourceListener<T>) item).onNeighboursChanged(i > 0 ? get(i - 1) : null, i + 1 < size() ? get(i + 1) : null);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void unlink(T item) {
    if (item instanceof DataSourceListener) {
      ((DataSourceListener<T>) item).onNeighboursChanged(null, null);
    }
  }
}
